/*
 * NMEAParser.c - stand-in for libNMEAParser.so
 *
 * The app's maker shipped its camera-search / NMEA library only as a binary
 * (libNMEAParser.so), which cannot be had.  This file replaces it: it
 * implements, from what the callers need, every native method that the Java
 * classes com.norbevik.NMEAParser and com.norbevik.SearchCamera declare and
 * the app calls.  It is not the maker's code and does not read the maker's
 * file formats; the formats below are this stand-in's own.
 *
 * Build:
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       stubs/NMEAParser.c -o target/native/libNMEAParser.so -lm
 *
 * All state is process-wide (one open NMEA file, one camera database, one
 * radar), whichever Java object the calls come through.  Each of the three
 * parts has its own mutex, so calls from different threads are safe.
 *
 * ---------------------------------------------------------------------------
 * Coordinates
 * ---------------------------------------------------------------------------
 *   Everywhere (getters, setGPSINFO, getGPS_CalcDistance, the database) a
 *   position is a pair of integers in degrees x 100000: 113.45678 E is
 *   11345678, 30.12345 N is 3012345; west and south are negative.
 *   Distances use a spherical earth of radius 6371000 m (haversine) and are
 *   rounded to whole metres.
 *
 * ---------------------------------------------------------------------------
 * NMEA log (NMEAParser.openFile)
 * ---------------------------------------------------------------------------
 *   An NMEA 0183 text file, one sentence a line.  $--GGA and $--RMC sentences
 *   are used (any two-letter talker, e.g. GP or GN); every other line is
 *   skipped.  A sentence that carries a "*hh" checksum is checked and
 *   skipped when the checksum is wrong; a sentence without one is accepted.
 *   getValid() reads on to the next RMC; the last GGA read before it gives
 *   the satellite count.
 *
 * ---------------------------------------------------------------------------
 * Camera database (SearchCamera.cameraInit): plain text, ASCII
 * ---------------------------------------------------------------------------
 *   line 1         the version string, e.g.  20260101
 *   other lines    one camera each:
 *                      longitude latitude voicecode speedlimit
 *                  four integers separated by blanks (or commas):
 *                      longitude, latitude  degrees x 100000 (see above)
 *                      voicecode            the voice prompt code (e.g. 21)
 *                      speedlimit           km/h, 0 = no limit
 *                  e.g.  11345678 3012345 21 60
 *   Blank lines and lines whose first non-blank character is '#' are
 *   skipped everywhere (so a comment may also come before the version
 *   line; the version is the first other line, trimmed).  A camera line may
 *   end with a '#' comment.  Malformed camera lines, and positions outside
 *   +-180 / +-90 degrees, are skipped.  Lines are at most 511 characters.
 *
 * ---------------------------------------------------------------------------
 * Search window (SearchCamera.cameraSetSearchRange(nSearchRange, nEndRange))
 * ---------------------------------------------------------------------------
 *   Both bounds are in units of 10 metres: a camera is in the window when
 *   10*nSearchRange <= distance <= 10*nEndRange (distance in whole metres).
 *   MainPage's (0, 255) therefore means cameras 0 .. 2550 m away.  Negative
 *   bounds count as 0; swapped bounds are put in order.  Until the first
 *   call the window is (0, 255).  The search uses distance only, not the
 *   heading.
 *
 * ---------------------------------------------------------------------------
 * Radar frame (SearchCamera.radarParseData)
 * ---------------------------------------------------------------------------
 *   The detector is a device on a Bluetooth serial link.  Its frame, as this
 *   stand-in defines it, is 4 bytes:
 *       byte 0  0xAA            start of frame
 *       byte 1  band            0 none, 1 K, 2 X, 3 KA, 4 KU, 5 laser
 *       byte 2  strength        0 .. 4
 *       byte 3  mute flag       0 or 1
 *   A frame with a byte out of range is dropped (scanning resumes at the
 *   next 0xAA; no payload byte can be 0xAA).  Frames may arrive one per
 *   read, several per read (the last complete one wins) or split across
 *   reads (a partial frame is carried over to the next call).
 */

#include <jni.h>

#include <limits.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UNUSED2(a, b) ((void)(a), (void)(b))

#define EARTH_RADIUS_M 6371000.0
#define COORD_SCALE 100000.0 /* degrees x 100000 */
#define DEG2RAD (M_PI / 180.0)
#define KNOTS_TO_KMH 1.852

#define RANGE_UNIT_M 10L        /* search window unit: 10 metres */
#define DEFAULT_RANGE_START 0L
#define DEFAULT_RANGE_END 255L  /* 2550 m */
#define VOICE_OVER_LIMIT 151    /* over the camera's speed limit */

#define LINE_MAX_LEN 512
#define VERSION_MAX_LEN 128

#define RADAR_SYNC 0xAA
#define RADAR_FRAME_LEN 4
#define RADAR_MAX_BAND 5
#define RADAR_MAX_STRENGTH 4

/* ======================================================================== */
/* helpers                                                                  */
/* ======================================================================== */

/*
 * Reads one line into buf (without the line end).  Returns 0 for a line,
 * 1 for a line too long for buf (it is consumed and must be ignored),
 * -1 at end of file.
 */
static int read_line(FILE *f, char *buf, size_t size)
{
    size_t len;

    if (fgets(buf, (int)size, f) == NULL)
        return -1;
    len = strlen(buf);
    if (len > 0 && buf[len - 1] == '\n') {
        buf[--len] = '\0';
    } else if (len == size - 1) {
        int c = fgetc(f);
        if (c != EOF && c != '\n') {
            while (c != EOF && c != '\n')
                c = fgetc(f);
            return 1;
        }
    }
    while (len > 0 && buf[len - 1] == '\r')
        buf[--len] = '\0';
    return 0;
}

static int is_blank(char c)
{
    return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\v' || c == '\f';
}

static int is_digit(char c)
{
    return c >= '0' && c <= '9';
}

/* Haversine distance in metres between two points in degrees x 100000. */
static double distance_m(double x1, double y1, double x2, double y2)
{
    double lat1 = y1 / COORD_SCALE * DEG2RAD;
    double lat2 = y2 / COORD_SCALE * DEG2RAD;
    double dlat = lat2 - lat1;
    double dlon = (x2 - x1) / COORD_SCALE * DEG2RAD;
    double s1 = sin(dlat / 2.0);
    double s2 = sin(dlon / 2.0);
    double a = s1 * s1 + cos(lat1) * cos(lat2) * s2 * s2;

    if (a < 0.0)
        a = 0.0;
    if (a > 1.0)
        a = 1.0;
    return 2.0 * EARTH_RADIUS_M * atan2(sqrt(a), sqrt(1.0 - a));
}

static long round_to_long(double v)
{
    return (long)floor(v + 0.5);
}

/* ======================================================================== */
/* NMEAParser                                                               */
/* ======================================================================== */

struct nmea_fix {
    int speed_kmh;
    int angle;
    long lon;     /* degrees x 100000 */
    long lat;
    int sats;
    int hour, minute, second;
};

static pthread_mutex_t g_nmea_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *g_nmea_file;
static struct nmea_fix g_fix;

/*
 * Locale-independent decimal parser for NMEA fields ("4807.038", "-1.5").
 * The whole field must be a number.  Returns 1 and sets *out, else 0.
 */
static int parse_decimal(const char *s, double *out)
{
    double v = 0.0, scale = 1.0;
    int neg = 0, digits = 0;

    if (*s == '+' || *s == '-')
        neg = (*s++ == '-');
    while (is_digit(*s)) {
        v = v * 10.0 + (*s++ - '0');
        digits++;
    }
    if (*s == '.') {
        s++;
        while (is_digit(*s)) {
            scale /= 10.0;
            v += (*s++ - '0') * scale;
            digits++;
        }
    }
    if (digits == 0 || *s != '\0')
        return 0;
    *out = neg ? -v : v;
    return 1;
}

/* Leading decimal digits of a field as an int; def when there are none. */
static int parse_uint_field(const char *s, int def)
{
    int v = 0, n = 0;

    while (is_digit(*s) && n < 9) {
        v = v * 10 + (*s++ - '0');
        n++;
    }
    return n ? v : def;
}

/* Two digits at s as an int, or -1. */
static int two_digits(const char *s)
{
    if (!is_digit(s[0]) || !is_digit(s[1]))
        return -1;
    return (s[0] - '0') * 10 + (s[1] - '0');
}

static int hex_value(char c)
{
    if (c >= '0' && c <= '9')
        return c - '0';
    if (c >= 'A' && c <= 'F')
        return c - 'A' + 10;
    if (c >= 'a' && c <= 'f')
        return c - 'a' + 10;
    return -1;
}

/*
 * NMEA ddmm.mmmm / dddmm.mmmm plus hemisphere to degrees x 100000.
 * Returns 1 and sets *out, or 0 when the field is empty or malformed.
 */
static int parse_nmea_coord(const char *field, const char *hemi, int max_deg, long *out)
{
    double v, minutes, deg;
    int whole;

    if (!parse_decimal(field, &v) || v < 0.0)
        return 0;
    whole = (int)(v / 100.0);
    minutes = v - whole * 100.0;
    if (minutes >= 60.0 || whole > max_deg)
        return 0;
    deg = whole + minutes / 60.0;
    if (deg > max_deg)
        return 0;
    if (hemi[0] == 'S' || hemi[0] == 'W' || hemi[0] == 's' || hemi[0] == 'w')
        deg = -deg;
    *out = round_to_long(deg * COORD_SCALE);
    return 1;
}

#define NMEA_MAX_FIELDS 32

/*
 * Checks the sentence in line (modified in place) and splits it into fields.
 * Returns the number of fields (field 0 is the address, e.g. "GPRMC"), or 0
 * when the line is no sentence or its checksum is wrong.
 */
static int split_sentence(char *line, char **fields)
{
    char *start = strchr(line, '$');
    char *star, *p;
    unsigned sum = 0;
    int n = 0;

    if (start == NULL)
        return 0;
    start++;
    star = strchr(start, '*');
    if (star != NULL) {
        int h1 = hex_value(star[1]);
        int h2 = h1 < 0 ? -1 : hex_value(star[2]);
        if (h2 < 0)
            return 0;
        for (p = start; p < star; p++)
            sum ^= (unsigned char)*p;
        if (sum != (unsigned)(h1 * 16 + h2))
            return 0;
        *star = '\0';
    } else {
        /* no checksum: the sentence ends at the first blank */
        for (p = start; *p != '\0' && !is_blank(*p); p++)
            ;
        *p = '\0';
    }
    p = start;
    fields[n++] = p;
    while ((p = strchr(p, ',')) != NULL && n < NMEA_MAX_FIELDS) {
        *p++ = '\0';
        fields[n++] = p;
    }
    return n;
}

/* Address like "GPRMC": any two-letter talker followed by the type. */
static int is_type(const char *address, const char *type)
{
    return strlen(address) == 5 && strcmp(address + 2, type) == 0;
}

static void take_gga(char **f, int n)
{
    /* $GPGGA,time,lat,N,lon,E,quality,sats,hdop,alt,M,... */
    g_fix.sats = n > 7 ? parse_uint_field(f[7], 0) : 0;
}

/* Returns 1 when the RMC reports a valid fix (status A). */
static int take_rmc(char **f, int n)
{
    /* $GPRMC,hhmmss.ss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,... */
    static char empty[1] = "";
    char *fld[9];
    double v;
    long c;
    int i, hh, mm, ss;

    for (i = 0; i < 9; i++)
        fld[i] = i < n ? f[i] : empty;

    hh = two_digits(fld[1]);
    mm = hh < 0 ? -1 : two_digits(fld[1] + 2);
    ss = mm < 0 ? -1 : two_digits(fld[1] + 4);
    if (ss >= 0) {
        g_fix.hour = hh;
        g_fix.minute = mm;
        g_fix.second = ss;
    }
    if (parse_nmea_coord(fld[3], fld[4], 90, &c))
        g_fix.lat = c;
    if (parse_nmea_coord(fld[5], fld[6], 180, &c))
        g_fix.lon = c;
    g_fix.speed_kmh = (parse_decimal(fld[7], &v) && v > 0.0)
                      ? (int)round_to_long(v * KNOTS_TO_KMH) : 0;
    if (parse_decimal(fld[8], &v)) {
        long a = round_to_long(v) % 360;
        g_fix.angle = (int)(a < 0 ? a + 360 : a);
    } else {
        g_fix.angle = 0;
    }
    return fld[2][0] == 'A';
}

JNIEXPORT jint JNICALL
Java_com_norbevik_NMEAParser_openFile(JNIEnv *env, jobject thiz, jstring path)
{
    const char *cpath;
    FILE *f;

    (void)thiz;
    if (path == NULL)
        return -1;
    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL)
        return -1;
    f = fopen(cpath, "r");
    (*env)->ReleaseStringUTFChars(env, path, cpath);

    pthread_mutex_lock(&g_nmea_lock);
    if (g_nmea_file != NULL)
        fclose(g_nmea_file);
    g_nmea_file = f;
    memset(&g_fix, 0, sizeof g_fix);
    pthread_mutex_unlock(&g_nmea_lock);
    return f != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_norbevik_NMEAParser_closeFile(JNIEnv *env, jobject thiz)
{
    UNUSED2(env, thiz);
    pthread_mutex_lock(&g_nmea_lock);
    if (g_nmea_file != NULL) {
        fclose(g_nmea_file);
        g_nmea_file = NULL;
    }
    pthread_mutex_unlock(&g_nmea_lock);
}

JNIEXPORT jint JNICALL
Java_com_norbevik_NMEAParser_getValid(JNIEnv *env, jobject thiz)
{
    char line[LINE_MAX_LEN];
    char *fields[NMEA_MAX_FIELDS];
    int valid = 0, r, n;

    UNUSED2(env, thiz);
    pthread_mutex_lock(&g_nmea_lock);
    while (g_nmea_file != NULL && (r = read_line(g_nmea_file, line, sizeof line)) >= 0) {
        if (r != 0)
            continue;
        n = split_sentence(line, fields);
        if (n == 0)
            continue;
        if (is_type(fields[0], "GGA")) {
            take_gga(fields, n);
        } else if (is_type(fields[0], "RMC")) {
            valid = take_rmc(fields, n);
            break;
        }
    }
    pthread_mutex_unlock(&g_nmea_lock);
    return valid;
}

#define NMEA_GETTER(jtype, name, expr)                                   \
    JNIEXPORT jtype JNICALL                                              \
    Java_com_norbevik_NMEAParser_##name(JNIEnv *env, jobject thiz)       \
    {                                                                    \
        jtype v;                                                         \
        UNUSED2(env, thiz);                                              \
        pthread_mutex_lock(&g_nmea_lock);                                \
        v = (jtype)(expr);                                               \
        pthread_mutex_unlock(&g_nmea_lock);                              \
        return v;                                                        \
    }

NMEA_GETTER(jint, getSpeed, g_fix.speed_kmh)
NMEA_GETTER(jint, getAngle, g_fix.angle)
NMEA_GETTER(jlong, getLongitude, g_fix.lon)
NMEA_GETTER(jlong, getLatitude, g_fix.lat)
NMEA_GETTER(jint, m_1btGGANumOfSatsInUse, g_fix.sats)
NMEA_GETTER(jint, getm_1btRMCHour, g_fix.hour)
NMEA_GETTER(jint, getm_1btRMCMinute, g_fix.minute)
NMEA_GETTER(jint, getm_1btRMCSecond, g_fix.second)

/* ======================================================================== */
/* SearchCamera: camera database and search                                 */
/* ======================================================================== */

struct camera {
    long lon;   /* degrees x 100000 */
    long lat;
    int voice;
    int limit;  /* km/h, 0 = none */
};

static pthread_mutex_t g_cam_lock = PTHREAD_MUTEX_INITIALIZER;
static struct camera *g_cams;
static size_t g_ncams;
static int g_have_db;
static char g_version[VERSION_MAX_LEN];

static long g_range_start = DEFAULT_RANGE_START; /* units of RANGE_UNIT_M */
static long g_range_end = DEFAULT_RANGE_END;

/* last setGPSINFO */
static int g_gps_valid;
static int g_gps_speed;
static double g_gps_lon, g_gps_lat; /* degrees x 100000 */

/* last CameraSearch */
static int g_find;
static int g_dist;
static int g_limit;
static int g_voice;
static long g_announced = -1; /* index of the camera already announced */

static void free_db(void)
{
    free(g_cams);
    g_cams = NULL;
    g_ncams = 0;
    g_have_db = 0;
    g_version[0] = '\0';
    g_announced = -1;
    g_find = g_dist = g_limit = g_voice = 0;
}

/* Parses one integer of a camera line; advances *ps.  Returns 1 on success. */
static int parse_long_token(const char **ps, long *out)
{
    const char *s = *ps;
    char *end;
    long v;

    while (is_blank(*s) || *s == ',')
        s++;
    if (!(is_digit(*s) || ((*s == '-' || *s == '+') && is_digit(s[1]))))
        return 0;
    v = strtol(s, &end, 10);
    if (!(*end == '\0' || *end == '#' || *end == ',' || is_blank(*end)))
        return 0;
    *out = v;
    *ps = end;
    return 1;
}

static int parse_camera_line(const char *s, struct camera *cam)
{
    long v[4];
    int i;

    for (i = 0; i < 4; i++)
        if (!parse_long_token(&s, &v[i]))
            return 0;
    while (is_blank(*s) || *s == ',')
        s++;
    if (*s != '\0' && *s != '#')
        return 0;
    if (v[0] < -18000000L || v[0] > 18000000L || v[1] < -9000000L || v[1] > 9000000L)
        return 0;
    if (v[2] < SHRT_MIN || v[2] > SHRT_MAX || v[3] < 0 || v[3] > 1000L)
        return 0;
    cam->lon = v[0];
    cam->lat = v[1];
    cam->voice = (int)v[2];
    cam->limit = (int)v[3];
    return 1;
}

static int load_db(FILE *f)
{
    char line[LINE_MAX_LEN];
    size_t cap = 0;
    int r;

    while ((r = read_line(f, line, sizeof line)) >= 0) {
        char *s = line;
        struct camera cam;

        if (r != 0)
            continue;
        if (!g_have_db && strncmp(s, "\xEF\xBB\xBF", 3) == 0)
            s += 3; /* UTF-8 byte order mark */
        while (is_blank(*s))
            s++;
        if (*s == '\0' || *s == '#')
            continue;
        if (!g_have_db) {
            size_t len = strlen(s), i;
            while (len > 0 && is_blank(s[len - 1]))
                len--;
            if (len >= VERSION_MAX_LEN)
                len = VERSION_MAX_LEN - 1;
            for (i = 0; i < len; i++) {
                unsigned char c = (unsigned char)s[i];
                /* keep it plain ASCII so NewStringUTF always gets valid input */
                g_version[i] = (c >= 0x20 && c < 0x7f) ? (char)c : '?';
            }
            g_version[len] = '\0';
            g_have_db = 1;
            continue;
        }
        if (!parse_camera_line(s, &cam))
            continue;
        if (g_ncams == cap) {
            size_t ncap = cap ? cap * 2 : 256;
            struct camera *p = realloc(g_cams, ncap * sizeof *p);
            if (p == NULL)
                break; /* keep what fitted */
            g_cams = p;
            cap = ncap;
        }
        g_cams[g_ncams++] = cam;
    }
    return g_have_db;
}

JNIEXPORT jboolean JNICALL
Java_com_norbevik_SearchCamera_cameraInit(JNIEnv *env, jobject thiz, jstring path)
{
    const char *cpath = NULL;
    FILE *f = NULL;
    int ok = 0;

    (void)thiz;
    if (path != NULL)
        cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath != NULL) {
        f = fopen(cpath, "r");
        (*env)->ReleaseStringUTFChars(env, path, cpath);
    }

    pthread_mutex_lock(&g_cam_lock);
    free_db();
    if (f != NULL) {
        ok = load_db(f);
        fclose(f);
        if (!ok)
            free_db();
    }
    pthread_mutex_unlock(&g_cam_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_norbevik_SearchCamera_cameraGetVersion(JNIEnv *env, jobject thiz)
{
    char version[VERSION_MAX_LEN];
    int have;

    (void)thiz;
    pthread_mutex_lock(&g_cam_lock);
    have = g_have_db;
    memcpy(version, g_version, sizeof version);
    pthread_mutex_unlock(&g_cam_lock);
    return have ? (*env)->NewStringUTF(env, version) : NULL;
}

JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_cameraDeInit(JNIEnv *env, jobject thiz)
{
    UNUSED2(env, thiz);
    pthread_mutex_lock(&g_cam_lock);
    free_db();
    pthread_mutex_unlock(&g_cam_lock);
}

JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_cameraSetSearchRange(JNIEnv *env, jobject thiz,
                                                    jint nSearchRange, jint nEndRange)
{
    long a = nSearchRange < 0 ? 0 : (long)nSearchRange;
    long b = nEndRange < 0 ? 0 : (long)nEndRange;

    UNUSED2(env, thiz);
    pthread_mutex_lock(&g_cam_lock);
    g_range_start = a < b ? a : b;
    g_range_end = a < b ? b : a;
    pthread_mutex_unlock(&g_cam_lock);
}

/*
 * The Java parameter names are misleading; MainPage passes, in this order:
 * the valid flag (1/0), the speed in km/h, the heading in degrees, the
 * longitude and the latitude (degrees x 100000).
 */
JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_setGPSINFO(JNIEnv *env, jobject thiz, jint valid,
                                          jint speed, jshort heading, jlong lon, jlong lat)
{
    UNUSED2(env, thiz);
    (void)heading; /* the search is by distance only */
    pthread_mutex_lock(&g_cam_lock);
    g_gps_valid = (valid == 1);
    g_gps_speed = (int)speed;
    g_gps_lon = (double)lon;
    g_gps_lat = (double)lat;
    pthread_mutex_unlock(&g_cam_lock);
}

/*
 * Finds the nearest camera in the window around the last setGPSINFO position.
 * wAngle (MainPage passes a time in seconds) is not used.
 *
 * Voice code: the camera's own code on the first search that finds it,
 * VOICE_OVER_LIMIT on later searches while the speed is over its limit,
 * else 0.  When no camera is in the window, the announced camera is
 * forgotten, so coming back announces it again.  Without a valid fix there
 * is no search (all results 0) but the announced camera is kept, so a short
 * loss of the fix does not repeat the announcement.
 */
JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_CameraSearch(JNIEnv *env, jobject thiz, jlong wAngle)
{
    /* metres per unit of latitude (1e-5 degree) on the sphere */
    const double m_per_unit = EARTH_RADIUS_M * DEG2RAD / COORD_SCALE;
    double min_m, max_m, best_d = 0.0;
    long best = -1;
    size_t i;

    UNUSED2(env, thiz);
    (void)wAngle;
    pthread_mutex_lock(&g_cam_lock);
    g_find = g_dist = g_limit = g_voice = 0;
    if (!g_gps_valid) {
        pthread_mutex_unlock(&g_cam_lock);
        return;
    }
    min_m = (double)g_range_start * RANGE_UNIT_M;
    max_m = (double)g_range_end * RANGE_UNIT_M;
    for (i = 0; i < g_ncams; i++) {
        const struct camera *c = &g_cams[i];
        double d, rd;

        /* cheap reject: the latitude difference alone is already too far */
        if (fabs((double)c->lat - g_gps_lat) * m_per_unit > max_m + 1.0)
            continue;
        d = distance_m(g_gps_lon, g_gps_lat, (double)c->lon, (double)c->lat);
        rd = floor(d + 0.5);
        if (rd < min_m || rd > max_m)
            continue;
        if (best < 0 || d < best_d) {
            best = (long)i;
            best_d = d;
        }
    }
    if (best < 0) {
        g_announced = -1;
    } else {
        const struct camera *c = &g_cams[best];
        long rd = round_to_long(best_d);

        g_find = 1;
        g_dist = rd > SHRT_MAX ? SHRT_MAX : (int)rd;
        g_limit = c->limit;
        if (best != g_announced) {
            g_voice = c->voice;
            g_announced = best;
        } else if (c->limit > 0 && g_gps_speed > c->limit) {
            g_voice = VOICE_OVER_LIMIT;
        }
    }
    pthread_mutex_unlock(&g_cam_lock);
}

#define CAM_GETTER(jtype, name, expr)                                    \
    JNIEXPORT jtype JNICALL                                              \
    Java_com_norbevik_SearchCamera_##name(JNIEnv *env, jobject thiz)     \
    {                                                                    \
        jtype v;                                                         \
        UNUSED2(env, thiz);                                              \
        pthread_mutex_lock(&g_cam_lock);                                 \
        v = (jtype)(expr);                                               \
        pthread_mutex_unlock(&g_cam_lock);                               \
        return v;                                                        \
    }

CAM_GETTER(jint, getbFindCamera, g_find)
CAM_GETTER(jshort, getwDisToCamera, g_dist)
CAM_GETTER(jint, getbCameraSpeedLimite, g_limit)
CAM_GETTER(jshort, getwVoiceCode, g_voice)

JNIEXPORT jlong JNICALL
Java_com_norbevik_SearchCamera_getGPS_1CalcDistance(JNIEnv *env, jobject thiz,
                                                    jlong x1, jlong y1, jlong x2, jlong y2)
{
    UNUSED2(env, thiz);
    return (jlong)round_to_long(distance_m((double)x1, (double)y1, (double)x2, (double)y2));
}

/* ======================================================================== */
/* SearchCamera: radar detector                                             */
/* ======================================================================== */

struct radar_frame {
    int band;
    int strength;
    int mute;
};

static pthread_mutex_t g_radar_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_radar_mode;
static unsigned char g_rx[RADAR_FRAME_LEN]; /* partial frame carried over */
static int g_rx_len;
static int g_have_pending;
static struct radar_frame g_pending;
static int g_connected;
static struct radar_frame g_current;

static void radar_byte(unsigned char b)
{
    int ok;

    if (g_rx_len == 0) {
        if (b == RADAR_SYNC)
            g_rx[g_rx_len++] = b;
        return;
    }
    switch (g_rx_len) {
    case 1: ok = b <= RADAR_MAX_BAND; break;
    case 2: ok = b <= RADAR_MAX_STRENGTH; break;
    default: ok = b <= 1; break;
    }
    if (!ok) {
        /* resynchronise: a bad byte may itself start the next frame */
        g_rx_len = 0;
        if (b == RADAR_SYNC)
            g_rx[g_rx_len++] = b;
        return;
    }
    g_rx[g_rx_len++] = b;
    if (g_rx_len == RADAR_FRAME_LEN) {
        g_pending.band = g_rx[1];
        g_pending.strength = g_rx[2];
        g_pending.mute = g_rx[3];
        g_have_pending = 1;
        g_rx_len = 0;
    }
}

JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_radarParseData(JNIEnv *env, jobject thiz,
                                              jbyteArray data, jint len)
{
    jbyte chunk[256];
    jsize total, done = 0;

    (void)thiz;
    if (data == NULL || len <= 0)
        return;
    total = (*env)->GetArrayLength(env, data);
    if (len < total)
        total = len;
    while (done < total) {
        jsize n = total - done;
        jsize i;

        if (n > (jsize)sizeof chunk)
            n = (jsize)sizeof chunk;
        (*env)->GetByteArrayRegion(env, data, done, n, chunk);
        if ((*env)->ExceptionCheck(env))
            return;
        pthread_mutex_lock(&g_radar_lock);
        for (i = 0; i < n; i++)
            radar_byte((unsigned char)chunk[i]);
        pthread_mutex_unlock(&g_radar_lock);
        done += n;
    }
}

JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_radarUpdateStatus(JNIEnv *env, jobject thiz)
{
    UNUSED2(env, thiz);
    pthread_mutex_lock(&g_radar_lock);
    if (g_have_pending) {
        g_current = g_pending;
        g_connected = 1;
    }
    pthread_mutex_unlock(&g_radar_lock);
}

JNIEXPORT void JNICALL
Java_com_norbevik_SearchCamera_radarSetMode(JNIEnv *env, jobject thiz, jint mode)
{
    UNUSED2(env, thiz);
    pthread_mutex_lock(&g_radar_lock);
    g_radar_mode = (int)mode;
    pthread_mutex_unlock(&g_radar_lock);
}

#define RADAR_GETTER(name, expr)                                         \
    JNIEXPORT jint JNICALL                                               \
    Java_com_norbevik_SearchCamera_##name(JNIEnv *env, jobject thiz)     \
    {                                                                    \
        jint v;                                                          \
        UNUSED2(env, thiz);                                              \
        pthread_mutex_lock(&g_radar_lock);                               \
        v = (jint)(expr);                                                \
        pthread_mutex_unlock(&g_radar_lock);                             \
        return v;                                                        \
    }

RADAR_GETTER(getISRadarConnected, g_connected)
RADAR_GETTER(getnRadarType, g_radar_mode == 0 ? 0 : g_current.band)
RADAR_GETTER(getnRadarStrength, g_current.strength)
RADAR_GETTER(getISNeedMute, g_current.mute)
