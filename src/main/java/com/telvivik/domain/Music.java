package com.telvivik.domain;

/**
 * 歌曲
 */
public class Music {
}
