/*
 * Stand-in for libsxcall, the server's native side of the Java server extension runtime
 * (com.zallador.ino.sxs.ASXJBase), which can't be had here. The XML callbacks go over HTTP to
 * the database server whose URL the system property sxs.server.url or else the environment
 * variable SXS_SERVER_URL names (for example http://localhost:8080/tamino/mydb); the trace callbacks write their records to standard
 * error; the SQL callbacks are in sxsql.c.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define XML_XQL 1
#define XML_DEFINE 2
#define XML_PROCESS 3
#define XML_DELETE 4
#define ERR_TRANSPORT 8400
#define ERR_PARAMETER 8411

static char *last_message = NULL;

static void set_message(const char *text)
{
    free(last_message);
    last_message = strdup(text);
}

/* A Java string from UTF-8 bytes (NewStringUTF takes modified UTF-8 only). */
static jstring utf8_string(JNIEnv *env, const char *text, size_t len)
{
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize)len);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)len, (const jbyte *)text);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    return (jstring)(*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* The UTF-8 bytes of a Java string, to be freed; NULL for null. */
static char *string_utf8(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize len = (*env)->GetArrayLength(env, bytes);
    char *text = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)text);
    text[len] = 0;
    return text;
}

/* Percent-encodes text as a form value, or as a URL path keeping its slashes when path is set. */
static void url_encode(const char *text, char *out, int path)
{
    static const char hex[] = "0123456789ABCDEF";
    for (const unsigned char *p = (const unsigned char *)text; *p; p++) {
        if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || strchr("-_.*", *p)
            || (path && strchr("/:@", *p)))
            *out++ = *p;
        else if (*p == ' ' && !path)
            *out++ = '+';
        else {
            *out++ = '%';
            *out++ = hex[*p >> 4];
            *out++ = hex[*p & 15];
        }
    }
    *out = 0;
}

static char server[512];

/* The database server's URL: the system property sxs.server.url, or SXS_SERVER_URL. */
static const char *server_url(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "sxs.server.url"));
    if (value == NULL)
        return getenv("SXS_SERVER_URL");
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(server, sizeof(server), "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return server;
}

/*
 * Sends method path (with body, for POST) to the server at url, below its database path.
 * Returns the answer's body (to be freed) and its HTTP status, or NULL with a message.
 */
static char *http(const char *url, const char *method, const char *subpath, const char *body, int *status)
{
    char host[256], port[16] = "80";
    const char *path;
    if (url == NULL || strncmp(url, "http://", 7) != 0) {
        set_message("sxs.server.url or SXS_SERVER_URL does not name the database server (http://host:port/tamino/database)");
        return NULL;
    }
    const char *h = url + 7;
    path = strchr(h, '/');
    if (path == NULL)
        path = "/";
    size_t hlen = (size_t)(path - h);
    if (hlen >= sizeof(host))
        hlen = sizeof(host) - 1;
    memcpy(host, h, hlen);
    host[hlen] = 0;
    char *colon = strchr(host, ':');
    if (colon) {
        snprintf(port, sizeof(port), "%s", colon + 1);
        *colon = 0;
    }

    struct addrinfo hints = {0}, *addr;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &addr) != 0) {
        set_message("The database server's host is unknown");
        return NULL;
    }
    int fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
    if (fd < 0 || connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
        freeaddrinfo(addr);
        if (fd >= 0)
            close(fd);
        set_message("The database server can't be reached");
        return NULL;
    }
    freeaddrinfo(addr);

    size_t blen = body ? strlen(body) : 0;
    size_t rlen = strlen(path) + strlen(subpath) + strlen(host) + blen + 256;
    char *request = malloc(rlen);
    int n = snprintf(request, rlen,
                     "%s %s%s HTTP/1.0\r\nHost: %s\r\nContent-Type: application/x-www-form-urlencoded; charset=utf-8\r\n"
                     "Content-Length: %zu\r\nConnection: close\r\n\r\n%s",
                     method, path, subpath, host, blen, body ? body : "");
    for (int sent = 0; sent < n;) {
        ssize_t w = write(fd, request + sent, n - sent);
        if (w <= 0)
            break;
        sent += (int)w;
    }
    free(request);

    size_t cap = 8192, len = 0;
    char *answer = malloc(cap);
    ssize_t r;
    while ((r = read(fd, answer + len, cap - len - 1)) > 0) {
        len += r;
        if (cap - len < 1024)
            answer = realloc(answer, cap *= 2);
    }
    close(fd);
    answer[len] = 0;
    *status = 0;
    sscanf(answer, "HTTP/%*s %d", status);
    char *start = strstr(answer, "\r\n\r\n");
    char *result = strdup(start ? start + 4 : "");
    free(answer);
    return result;
}

/* The text of the first element named tag, with the predefined entities resolved. */
static int element_text(const char *xml, const char *tag, char *out, size_t size)
{
    const char *p = strstr(xml, tag);
    if (p == NULL || (p = strchr(p, '>')) == NULL)
        return 0;
    size_t n = 0;
    for (p++; *p && *p != '<' && n + 1 < size; p++) {
        static const char *entities[][2] = {{"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&amp;", "&"}};
        int done = 0;
        for (int i = 0; i < 4 && !done; i++)
            if (strncmp(p, entities[i][0], strlen(entities[i][0])) == 0) {
                out[n++] = entities[i][1][0];
                p += strlen(entities[i][0]) - 1;
                done = 1;
            }
        if (!done)
            out[n++] = *p;
    }
    out[n] = 0;
    return 1;
}

/* The answer's first non-zero ino:returnvalue; its message becomes the last message. */
static int return_value(const char *xml)
{
    char text[1024];
    int code = 0;
    for (const char *p = xml; (p = strstr(p, "ino:returnvalue=\"")) != NULL && code == 0; p++)
        code = atoi(p + strlen("ino:returnvalue=\""));
    if (element_text(xml, "<ino:messagetext", text, sizeof(text)) || element_text(xml, "<ino:messageline", text, sizeof(text)))
        set_message(text);
    return code;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1XMLCall(JNIEnv *env, jobject self, jint sink, jint call,
                                                                          jstring doc, jstring query, jintArray error)
{
    char *target = string_utf8(env, doc), *content = string_utf8(env, query);
    char *encoded = malloc(strlen(content) * 3 + 1);
    url_encode(content, encoded, 0);
    char *subpath = malloc(strlen(target) * 3 + strlen(encoded) + 32);
    char *body = malloc(strlen(encoded) + 32);
    const char *method = "POST";
    subpath[0] = 0;
    body[0] = 0;
    if (*target) {
        strcpy(subpath, target[0] == '/' ? "" : "/");
        url_encode(target, subpath + strlen(subpath), 1);
    }
    jint code = 0;
    switch (call) {
    case XML_XQL:
        sprintf(body, "_XQL=%s", encoded);
        break;
    case XML_DEFINE:
        sprintf(body, "_DEFINE=%s", encoded);
        break;
    case XML_PROCESS:
        sprintf(body, "_PROCESS=%s", encoded);
        break;
    case XML_DELETE:
        method = "GET";
        sprintf(subpath + strlen(subpath), "?_DELETE=%s", encoded);
        break;
    default:
        code = ERR_PARAMETER;
        set_message("Unknown XML call");
    }
    jstring result = NULL;
    if (code == 0) {
        int status;
        char *answer = http(server_url(env), method, subpath, *body ? body : NULL, &status);
        if (answer == NULL) {
            code = ERR_TRANSPORT;
        } else if (status != 200) {
            char text[64];
            snprintf(text, sizeof(text), "HTTP error %d", status);
            set_message(text);
            code = ERR_TRANSPORT;
        } else {
            code = return_value(answer);
            result = utf8_string(env, answer, strlen(answer));
        }
        free(answer);
    }
    free(target), free(content), free(encoded), free(subpath), free(body);
    (*env)->SetIntArrayRegion(env, error, 0, 1, &code);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1XMLGetMessage(JNIEnv *env, jobject self, jint sink, jintArray error)
{
    jint code = 0;
    (*env)->SetIntArrayRegion(env, error, 0, 1, &code);
    return utf8_string(env, last_message ? last_message : "", last_message ? strlen(last_message) : 0);
}

/* 0 the runtime's version, 1 the server URL, 2 the database, 3 the host name. */
JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSystem(JNIEnv *env, jobject self, jint sink, jint what, jintArray error)
{
    char info[512] = "";
    const char *url = server_url(env);
    jint code = 0;
    switch (what) {
    case 0:
        strcpy(info, "sxcall stand-in 1.0");
        break;
    case 1:
        snprintf(info, sizeof(info), "%s", url ? url : "");
        break;
    case 2:
        if (url && strrchr(url, '/'))
            snprintf(info, sizeof(info), "%s", strrchr(url, '/') + 1);
        break;
    case 3:
        gethostname(info, sizeof(info) - 1);
        break;
    default:
        code = ERR_PARAMETER;
    }
    (*env)->SetIntArrayRegion(env, error, 0, 1, &code);
    return code ? NULL : utf8_string(env, info, strlen(info));
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SXSGetMsgText(JNIEnv *env, jobject self, jint sink, jint msgNo)
{
    char text[128];
    switch (msgNo) {
    case 0: strcpy(text, "No error"); break;
    case 102: strcpy(text, "The database server returned an error"); break;
    case 104: strcpy(text, "The SQL call returned an error"); break;
    case 105: strcpy(text, "Only statement handles are supported"); break;
    case 106: strcpy(text, "COMMIT and ROLLBACK are not allowed in a server extension"); break;
    case 107: strcpy(text, "A required argument is null"); break;
    default: snprintf(text, sizeof(text), "Unknown message %d", msgNo);
    }
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1ErrorShip(JNIEnv *env, jobject self, jint sink, jint err, jstring txt, jboolean on)
{
    char *text = string_utf8(env, txt);
    fprintf(stderr, "SXS[%d] error %d: %s%s\n", sink, err, text ? text : "(null)", on ? " (traced)" : "");
    fflush(stderr);
    free(text);
}

/* ---- trace records, to standard error */

static void trace_string(jint sink, JNIEnv *env, const char *what, jstring s)
{
    char *text = string_utf8(env, s);
    fprintf(stderr, "SXS[%d] %s%s\n", sink, what, text ? text : "(null)");
    free(text);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1CallbackEnter(JNIEnv *env, jobject self, jint sink, jstring name)
{
    trace_string(sink, env, "enter ", name);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1CallbackReturn(JNIEnv *env, jobject self, jint sink, jstring name)
{
    trace_string(sink, env, "return ", name);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1WriteParam__ICI(JNIEnv *env, jobject self, jint sink, jchar dir, jint value)
{
    fprintf(stderr, "SXS[%d]   %c %d\n", sink, (char)dir, value);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1WriteParam__ICLjava_lang_String_2(JNIEnv *env, jobject self, jint sink,
                                                                                               jchar dir, jstring value)
{
    char what[8];
    snprintf(what, sizeof(what), "  %c ", (char)dir);
    trace_string(sink, env, what, value);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1WriteParam__IC_3B(JNIEnv *env, jobject self, jint sink, jchar dir,
                                                                              jbyteArray value)
{
    if (value == NULL) {
        fprintf(stderr, "SXS[%d]   %c (null)\n", sink, (char)dir);
        return;
    }
    jsize len = (*env)->GetArrayLength(env, value);
    jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
    fprintf(stderr, "SXS[%d]   %c byte[%d] ", sink, (char)dir, len);
    for (jsize i = 0; i < len && bytes[i]; i++)
        fputc(bytes[i] >= 32 ? bytes[i] : '.', stderr);
    fputc('\n', stderr);
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1Flush(JNIEnv *env, jobject self, jint sink)
{
    fflush(stderr);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsShip(JNIEnv *env, jobject self, jint sink, jstring msg)
{
    trace_string(sink, env, "trace ", msg);
    fflush(stderr);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_npt_1decl(JNIEnv *env, jobject self, jint trace, jstring var, jint level)
{
    char *text = string_utf8(env, var);
    fprintf(stderr, "PT[%d] decl %s %d\n", trace, text ? text : "(null)", level);
    free(text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_npt_1s(JNIEnv *env, jobject self, jint trace, jstring var, jstring value)
{
    char *name = string_utf8(env, var), *text = string_utf8(env, value);
    fprintf(stderr, "PT[%d] %s = %s\n", trace, name ? name : "(null)", text ? text : "(null)");
    free(name);
    free(text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_npt_1i(JNIEnv *env, jobject self, jint trace, jstring var, jint value)
{
    char *name = string_utf8(env, var);
    fprintf(stderr, "PT[%d] %s = %d\n", trace, name ? name : "(null)", value);
    free(name);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_npt_1c(JNIEnv *env, jobject self, jint trace, jstring var, jchar value)
{
    char *name = string_utf8(env, var);
    fprintf(stderr, "PT[%d] %s = '%c'\n", trace, name ? name : "(null)", (char)value);
    free(name);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_npt_1text(JNIEnv *env, jobject self, jint trace, jstring value)
{
    char *text = string_utf8(env, value);
    fprintf(stderr, "PT[%d] %s\n", trace, text ? text : "(null)");
    free(text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_npt_1leave(JNIEnv *env, jobject self, jint trace)
{
    fprintf(stderr, "PT[%d] leave\n", trace);
    fflush(stderr);
    return 0;
}
