/*
 * The sxsdk library of the SXJ wizard, first part: message strings and arrays, error messages
 * (SXJException), the environment (Sxsdk), the enumerations (ExecType, Functype, BrowserType),
 * the settings (SXRegistry), help topics and the anchors of HTML files (SimpleHTMLParser).
 * Texts come from sxjwizard.msg beside the library; settings are kept in ~/.sxjwizard.
 */
#define _GNU_SOURCE
#include <strings.h>
#include <ctype.h>
#include <dirent.h>
#include <dlfcn.h>
#include <libgen.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "sxsdk.h"

/* ---------------------------------------------------------------- helpers */

static msgdef *defs = NULL;
static int ndefs = 0;
static char libdir[4096];

const char *lib_dir(void)
{
    if (!libdir[0]) {
        Dl_info info;
        if (dladdr((void *)lib_dir, &info) && info.dli_fname) {
            char *copy = strdup(info.dli_fname);
            snprintf(libdir, sizeof(libdir), "%s", dirname(copy));
            free(copy);
        } else {
            strcpy(libdir, ".");
        }
    }
    return libdir;
}

static void load_messages(void)
{
    char path[4200], line[2048];
    snprintf(path, sizeof(path), "%s/sxjwizard.msg", lib_dir());
    FILE *f = fopen(path, "r");
    ndefs = 0;
    defs = calloc(1, sizeof(msgdef));
    if (f == NULL)
        return;
    while (fgets(line, sizeof(line), f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0 || line[1] != '\t')
            continue;
        char *fields[5] = {0};
        int n = 0;
        for (char *p = line, *tab; n < 5 && p; p = tab ? tab + 1 : NULL, n++) {
            tab = strchr(p, '\t');
            if (tab)
                *tab = 0;
            fields[n] = p;
        }
        msgdef d = {0};
        d.kind = fields[0][0];
        if (d.kind == 'T') {
            d.key = strdup(fields[1] ? fields[1] : "");
            d.extra = strdup(fields[2] ? fields[2] : "");
        } else if (d.kind == 'E') {
            d.id = atoi(fields[1] ? fields[1] : "0");
            d.extra = strdup(fields[2] ? fields[2] : "E");
            d.text = strdup(fields[3] ? fields[3] : "");
            d.help = fields[4] ? strdup(fields[4]) : NULL;
        } else {
            d.id = atoi(fields[1] ? fields[1] : "0");
            d.text = strdup(fields[2] ? fields[2] : "");
            d.extra = fields[3] ? strdup(fields[3]) : NULL;
        }
        defs = realloc(defs, (ndefs + 1) * sizeof(msgdef));
        defs[ndefs++] = d;
    }
    fclose(f);
}

/* The index-th definition of kind and id (index counts the entries of an array). */
const msgdef *msg_find(char kind, int id, int index)
{
    if (defs == NULL)
        load_messages();
    for (int i = 0; i < ndefs; i++)
        if (defs[i].kind == kind && defs[i].id == id && index-- == 0)
            return &defs[i];
    return NULL;
}

char *jstr(JNIEnv *env, jstring s)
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

jstring utf8(JNIEnv *env, const char *text)
{
    if (text == NULL)
        return NULL;
    jsize len = (jsize)strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)text);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    return (jstring)(*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

char *format(const char *pattern, char **args, int n)
{
    size_t size = strlen(pattern) + 1;
    for (int i = 0; i < n; i++)
        size += args[i] ? strlen(args[i]) * 4 : 0;
    char *out = malloc(size), *o = out;
    for (const char *p = pattern; *p; p++) {
        if (p[0] == '{' && isdigit((unsigned char)p[1]) && p[2] == '}') {
            int i = p[1] - '0';
            if (i < n && args[i]) {
                strcpy(o, args[i]);
                o += strlen(args[i]);
            }
            p += 2;
        } else {
            *o++ = *p;
        }
    }
    *o = 0;
    return out;
}

jlong get_handle(JNIEnv *env, jobject self)
{
    return (*env)->GetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J"));
}

void set_handle(JNIEnv *env, jobject self, jlong h)
{
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J"), h);
}

void throw_error(JNIEnv *env, int id, const char *arg)
{
    jclass error_class = (*env)->FindClass(env, PKG "SXJError");
    jmethodID init = (*env)->GetMethodID(env, error_class, "<init>", "(ILjava/lang/String;)V");
    jobject error = (*env)->NewObject(env, error_class, init, id, utf8(env, arg));
    if (error)
        (*env)->Throw(env, (jthrowable)error);
}

/* ---------------------------------------------------------------- MessageString(Array) */

typedef struct {
    char *text;
    jchar mnemonic;
    int vkey, alt, ctrl, shift;
} msgstr;

typedef struct {
    int count;
    msgstr **items;
} msgarray;

#define VK_DEL 0x2E   /* the native key codes of Del and Ins, mapped by MessageString */
#define VK_INS 0x2D

static void parse_accelerator(msgstr *m, const char *spec)
{
    char copy[64];
    snprintf(copy, sizeof(copy), "%s", spec);
    for (char *key = strtok(copy, "+"); key; key = strtok(NULL, "+")) {
        if (!strcmp(key, "Ctrl"))
            m->ctrl = 1;
        else if (!strcmp(key, "Shift"))
            m->shift = 1;
        else if (!strcmp(key, "Alt"))
            m->alt = 1;
        else if (!strcmp(key, "Del"))
            m->vkey = VK_DEL;
        else if (!strcmp(key, "Ins"))
            m->vkey = VK_INS;
        else if (key[0] == 'F' && isdigit((unsigned char)key[1]))
            m->vkey = 0x70 + atoi(key + 1) - 1;
        else
            m->vkey = toupper((unsigned char)key[0]);
    }
}

/* A message string from its definition; & marks the mnemonic and is taken out. */
static msgstr *new_msgstr(const msgdef *d, char **args, int n, int id)
{
    msgstr *m = calloc(1, sizeof(msgstr));
    char missing[32];
    snprintf(missing, sizeof(missing), "#%d#", id);
    char *text = format(d ? d->text : missing, args, n);
    char *o = text;
    for (char *p = text; *p; p++) {
        if (*p == '&' && p[1] && p[1] != '&' && !m->mnemonic)
            m->mnemonic = (jchar)toupper((unsigned char)p[1]);
        else if (*p == '&' && p[1] == '&')
            *o++ = *p++;
        else if (*p != '&')
            *o++ = *p;
    }
    *o = 0;
    m->text = text;
    if (d && d->extra)
        parse_accelerator(m, d->extra);
    return m;
}

static void free_msgstr(msgstr *m)
{
    if (m) {
        free(m->text);
        free(m);
    }
}

char *msg_entry(int id, int index, jchar *mnemonic)
{
    msgstr *m = new_msgstr(msg_find('A', id, index), NULL, 0, id);
    char *text = m->text;
    *mnemonic = m->mnemonic;
    free(m);
    return text;
}

static void init_string(JNIEnv *env, jobject self, int id, jstring a0, const char *a1, const char *a2, int n)
{
    char *args[3] = {jstr(env, a0), (char *)a1, (char *)a2};
    set_handle(env, self, (jlong)(intptr_t)new_msgstr(msg_find('S', id, 0), args, n, id));
    free(args[0]);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_nativeInit__I(JNIEnv *env, jobject self, jint id)
{
    init_string(env, self, id, NULL, NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_nativeInit__ILjava_lang_String_2(JNIEnv *env, jobject self,
                                                                                                           jint id, jstring arg)
{
    init_string(env, self, id, arg, NULL, NULL, 1);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_nativeInit__ILjava_lang_String_2II(JNIEnv *env, jobject self,
    jint id, jstring arg0, jint arg1, jint arg2)
{
    char a1[16], a2[16];
    snprintf(a1, sizeof(a1), "%d", arg1);
    snprintf(a2, sizeof(a2), "%d", arg2);
    init_string(env, self, id, arg0, a1, a2, 3);
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_toString(JNIEnv *env, jobject self)
{
    msgstr *m = (msgstr *)(intptr_t)get_handle(env, self);
    return utf8(env, m ? m->text : "");
}

JNIEXPORT jchar JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_getMnemonic(JNIEnv *env, jobject self)
{
    msgstr *m = (msgstr *)(intptr_t)get_handle(env, self);
    return m ? m->mnemonic : 0;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_unload(JNIEnv *env, jobject self)
{
    free_msgstr((msgstr *)(intptr_t)get_handle(env, self));
    set_handle(env, self, 0);
}

jstring msg_load(JNIEnv *env, int id, const char *arg)
{
    char *args[1] = {(char *)arg};
    msgstr *m = new_msgstr(msg_find('S', id, 0), args, arg ? 1 : 0, id);
    jstring s = utf8(env, m->text);
    free_msgstr(m);
    return s;
}

static jstring load(JNIEnv *env, int id, jstring arg, int n)
{
    char *a = jstr(env, arg);
    jstring s = msg_load(env, id, n ? a : NULL);
    free(a);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_load__I(JNIEnv *env, jclass cls, jint id)
{
    return load(env, id, NULL, 0);
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_load__ILjava_lang_String_2(JNIEnv *env, jclass cls, jint id,
                                                                                                        jstring arg)
{
    return load(env, id, arg, 1);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_initAccelerator(JNIEnv *env, jobject self, jobject acc)
{
    msgstr *m = (msgstr *)(intptr_t)get_handle(env, self);
    jclass c = (*env)->GetObjectClass(env, acc);
    if (m == NULL)
        return;
    (*env)->SetIntField(env, acc, (*env)->GetFieldID(env, c, "vKey", "I"), m->vkey);
    (*env)->SetBooleanField(env, acc, (*env)->GetFieldID(env, c, "isAlt", "Z"), (jboolean)m->alt);
    (*env)->SetBooleanField(env, acc, (*env)->GetFieldID(env, c, "isCtrl", "Z"), (jboolean)m->ctrl);
    (*env)->SetBooleanField(env, acc, (*env)->GetFieldID(env, c, "isShift", "Z"), (jboolean)m->shift);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageString_staticInit(JNIEnv *env, jclass cls)
{
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "vkDel", "I"), VK_DEL);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "vkIns", "I"), VK_INS);
}

static void init_array(JNIEnv *env, jobject self, int id, jstring arg, int n)
{
    char *args[1] = {jstr(env, arg)};
    msgarray *a = calloc(1, sizeof(msgarray));
    const msgdef *d;
    while ((d = msg_find('A', id, a->count)) != NULL) {
        a->items = realloc(a->items, (a->count + 1) * sizeof(msgstr *));
        a->items[a->count++] = new_msgstr(d, args, n, id);
    }
    free(args[0]);
    set_handle(env, self, (jlong)(intptr_t)a);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageStringArray_nativeInit__I(JNIEnv *env, jobject self, jint id)
{
    init_array(env, self, id, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageStringArray_nativeInit__ILjava_lang_String_2(JNIEnv *env,
                                                                                                                jobject self, jint id,
                                                                                                                jstring arg)
{
    init_array(env, self, id, arg, 1);
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageStringArray_getNativeAt(JNIEnv *env, jobject self, jint i)
{
    msgarray *a = (msgarray *)(intptr_t)get_handle(env, self);
    return a && i >= 0 && i < a->count ? (jlong)(intptr_t)a->items[i] : 0;
}

/* The entries stay: MessageStrings taken from the array (getAt) may be used after it is gone. */
JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_MessageStringArray_unload(JNIEnv *env, jobject self)
{
    msgarray *a = (msgarray *)(intptr_t)get_handle(env, self);
    if (a == NULL)
        return;
    free(a->items);
    free(a);
    set_handle(env, self, 0);
}

/* ---------------------------------------------------------------- SXJException */

#define MAX_PARAMS 8

typedef struct {
    int id;
    int count;
    char *params[MAX_PARAMS];
} sxjerror;

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_create(JNIEnv *env, jobject self, jint id)
{
    sxjerror *e = calloc(1, sizeof(sxjerror));
    e->id = id;
    return (jlong)(intptr_t)e;
}

static void add_param(JNIEnv *env, jobject self, char *text)
{
    sxjerror *e = (sxjerror *)(intptr_t)get_handle(env, self);
    if (e && e->count < MAX_PARAMS)
        e->params[e->count++] = text;
    else
        free(text);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_addParam__Ljava_lang_String_2(JNIEnv *env, jobject self, jstring arg)
{
    char *text = jstr(env, arg);
    add_param(env, self, text ? text : strdup("null"));
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_addParam__I(JNIEnv *env, jobject self, jint value)
{
    char text[16];
    snprintf(text, sizeof(text), "%d", value);
    add_param(env, self, strdup(text));
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_getMessage(JNIEnv *env, jobject self)
{
    sxjerror *e = (sxjerror *)(intptr_t)get_handle(env, self);
    if (e == NULL)
        return NULL;
    const msgdef *d = msg_find('E', e->id, 0);
    char missing[48];
    snprintf(missing, sizeof(missing), "INOSXJ%04d Message %d {0} {1}", e->id, e->id);
    char *text = format(d ? d->text : missing, e->params, e->count);
    jstring s = utf8(env, text);
    free(text);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_getHelpURL__(JNIEnv *env, jobject self)
{
    sxjerror *e = (sxjerror *)(intptr_t)get_handle(env, self);
    const msgdef *d = e ? msg_find('E', e->id, 0) : NULL;
    return d && d->help ? utf8(env, d->help) : NULL;
}

/* The help topic of a message text, found by its INOSXJ code. */
JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_getHelpURL__Ljava_lang_String_2(JNIEnv *env, jclass cls,
                                                                                                            jstring text)
{
    char *t = jstr(env, text);
    const char *code = t ? strstr(t, "INOSXJ") : NULL;
    const msgdef *d = code ? msg_find('E', atoi(code + 6), 0) : NULL;
    free(t);
    return d && d->help ? utf8(env, d->help) : NULL;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_finalize(JNIEnv *env, jobject self)
{
    sxjerror *e = (sxjerror *)(intptr_t)get_handle(env, self);
    if (e == NULL)
        return;
    for (int i = 0; i < e->count; i++)
        free(e->params[i]);
    free(e);
    set_handle(env, self, 0);
}

JNIEXPORT jchar JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXJException_getSeverity(JNIEnv *env, jclass cls, jint id)
{
    const msgdef *d = msg_find('E', id, 0);
    return d ? (jchar)d->extra[0] : 'E';
}

/* ---------------------------------------------------------------- Sxsdk */

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_Sxsdk_getenv(JNIEnv *env, jclass cls, jstring name)
{
    char *n = jstr(env, name);
    const char *value = n ? getenv(n) : NULL;
    free(n);
    return utf8(env, value);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_sxjwizard_Sxsdk_getTarget(JNIEnv *env, jclass cls)
{
#ifdef _WIN32
    return 0;
#else
    return 6; /* CE_OSOTHER */
#endif
}

/* ---------------------------------------------------------------- enumerations */

const char *exec_types[5] = {"undefined", "COM", "Java", "repository", "trace"};
const char *func_types[9] = {"other", "event", "map in", "map in with node info", "map out", "map out with node info",
                                   "delete", "delete with node info", "query"};
static const char *browser_types[] = {"ie", "builtin", "external"};

static jstring enum_name(JNIEnv *env, jobject self, const char **names, int count)
{
    jint type = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "type", "I"));
    char text[16];
    snprintf(text, sizeof(text), "%d", type);
    return utf8(env, type >= 0 && type < count ? names[type] : text);
}

/* Throws an Error unless each of the class's static fields names[i] holds i. */
static void check_fields(JNIEnv *env, jclass cls, const char **fields, int count, const char *last)
{
    for (int i = 0; i < count; i++) {
        jfieldID f = (*env)->GetStaticFieldID(env, cls, fields[i], "I");
        if (f == NULL || (*env)->GetStaticIntField(env, cls, f) != i) {
            (*env)->ExceptionClear(env);
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Error"), fields[i]);
            return;
        }
    }
    if (last && (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, last, "I")) != count - 1)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Error"), last);
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_ExecType_toString(JNIEnv *env, jobject self)
{
    return enum_name(env, self, exec_types, 5);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_ExecType_check(JNIEnv *env, jclass cls)
{
    static const char *fields[] = {"EXT_UNDEF", "EXT_COM", "EXT_JAVA", "EXT_REPOSITORY", "EXT_TRACE"};
    check_fields(env, cls, fields, 5, NULL);
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_Functype_toString(JNIEnv *env, jobject self)
{
    return enum_name(env, self, func_types, 9);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_Functype_check(JNIEnv *env, jclass cls)
{
    static const char *fields[] = {"FUNC_OTHER", "FUNC_EVENT", "FUNC_MAPIN", "FUNC_MAPIN_NODEINFO", "FUNC_MAPOUT",
                                   "FUNC_MAPOUT_NODEINFO", "FUNC_DELETE", "FUNC_DELETE_NODEINFO", "FUNC_QUERY"};
    check_fields(env, cls, fields, 9, "FUNC_LAST");
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_BrowserType_toString(JNIEnv *env, jobject self)
{
    return enum_name(env, self, browser_types, 3);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_BrowserType_check(JNIEnv *env, jclass cls)
{
    static const char *fields[] = {"BRW_IE", "BRW_BUILTIN", "BRW_EXTERN"};
    check_fields(env, cls, fields, 3, NULL);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_sxjwizard_BrowserType_init(JNIEnv *env, jobject self, jstring s)
{
    char *name = jstr(env, s);
    for (int i = 0; name && i < 3; i++)
        if (!strcmp(name, browser_types[i])) {
            free(name);
            return i;
        }
    throw_error(env, 0, name ? name : "null");
    free(name);
    return -1;
}

/* ---------------------------------------------------------------- SXRegistry */

/*
 * Entries are lines key=value of ~/.sxjwizard (user.home), keys with \ between their levels.
 * A registry handle holds the path of its key.
 */

static char *settings_path(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    char *home = jstr(env, (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "user.home")));
    char *path = malloc(strlen(home ? home : ".") + 16);
    sprintf(path, "%s/.sxjwizard", home ? home : ".");
    free(home);
    return path;
}

static char *full_key(JNIEnv *env, jobject self, jstring key)
{
    const char *prefix = (const char *)(intptr_t)get_handle(env, self);
    char *k = jstr(env, key);
    char *full = malloc(strlen(prefix ? prefix : "") + strlen(k ? k : "") + 2);
    sprintf(full, "%s%s%s", prefix && *prefix ? prefix : "", prefix && *prefix && k ? "\\" : "", k ? k : "");
    free(k);
    return full;
}

/* The value of key in the settings file, to be freed, or NULL. */
static char *read_entry(JNIEnv *env, const char *key)
{
    char *path = settings_path(env), line[4096], *value = NULL;
    FILE *f = fopen(path, "r");
    free(path);
    if (f == NULL)
        return NULL;
    size_t klen = strlen(key);
    while (fgets(line, sizeof(line), f))
        if (!strncmp(line, key, klen) && line[klen] == '=') {
            line[strcspn(line, "\r\n")] = 0;
            free(value);
            value = strdup(line + klen + 1);
        }
    fclose(f);
    return value;
}

static void write_entry(JNIEnv *env, const char *key, const char *value)
{
    char *path = settings_path(env), line[4096];
    size_t size = 1, len = 0, klen = strlen(key);
    char *rest = calloc(1, size);
    FILE *f = fopen(path, "r");
    if (f) {
        while (fgets(line, sizeof(line), f))
            if (strncmp(line, key, klen) || line[klen] != '=') {
                rest = realloc(rest, size += strlen(line));
                strcpy(rest + len, line);
                len += strlen(line);
            }
        fclose(f);
    }
    f = fopen(path, "w");
    if (f == NULL) {
        throw_error(env, 0, path);
    } else {
        fprintf(f, "%s%s=%s\n", rest, key, value);
        fclose(f);
    }
    free(rest);
    free(path);
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_open__(JNIEnv *env, jobject self)
{
    return (jlong)(intptr_t)strdup("");
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_open__Lcom_zallador_ino_sxs_sxjwizard_SXRegistry_2Ljava_lang_String_2(
    JNIEnv *env, jobject self, jobject parent, jstring key)
{
    return (jlong)(intptr_t)full_key(env, parent, key);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_finalize(JNIEnv *env, jobject self)
{
    free((char *)(intptr_t)get_handle(env, self));
    set_handle(env, self, 0);
}

static jstring entry(JNIEnv *env, jobject self, jstring key, int required)
{
    char *k = full_key(env, self, key), *value = read_entry(env, k);
    jstring s = utf8(env, value);
    if (value == NULL && required) {
        char text[4200];
        snprintf(text, sizeof(text), "no setting %s", k);
        throw_error(env, 0, text);
    }
    free(k);
    free(value);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_getStringEntry(JNIEnv *env, jobject self, jstring key)
{
    return entry(env, self, key, 1);
}

JNIEXPORT jboolean JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_getBoolEntry(JNIEnv *env, jobject self, jstring key)
{
    char *k = full_key(env, self, key), *value = read_entry(env, k);
    jboolean b = value && (!strcmp(value, "1") || !strcmp(value, "true"));
    if (value == NULL) {
        char text[4200];
        snprintf(text, sizeof(text), "no setting %s", k);
        throw_error(env, 0, text);
    }
    free(k);
    free(value);
    return b;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_setEntry__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env,
    jobject self, jstring key, jstring value)
{
    char *k = full_key(env, self, key), *v = jstr(env, value);
    write_entry(env, k, v ? v : "");
    free(k);
    free(v);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_setEntry__Ljava_lang_String_2Z(JNIEnv *env, jobject self,
                                                                                                     jstring key, jboolean value)
{
    char *k = full_key(env, self, key);
    write_entry(env, k, value ? "1" : "0");
    free(k);
}

/* The setting helppath, by default the help folder beside the library. */
JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_getHelppath(JNIEnv *env, jobject self)
{
    char *value = read_entry(env, "helppath");
    if (value) {
        jstring s = utf8(env, value);
        free(value);
        return s;
    }
    char path[4200];
    snprintf(path, sizeof(path), "%s/help", lib_dir());
    return utf8(env, path);
}

/* The setting classpath, by default the extension runtime jar (sxs-*.jar) in ../lib. */
JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXRegistry_getClasspath(JNIEnv *env, jobject self)
{
    char *value = read_entry(env, "classpath");
    if (value) {
        jstring s = utf8(env, value);
        free(value);
        return s;
    }
    char dir[4200], path[8400] = "";
    snprintf(dir, sizeof(dir), "%s/../lib", lib_dir());
    DIR *d = opendir(dir);
    struct dirent *e;
    while (d && (e = readdir(d)) != NULL)
        if (!strncmp(e->d_name, "sxs-", 4) && strstr(e->d_name, ".jar")) {
            char *real = realpath(dir, NULL);
            snprintf(path, sizeof(path), "%s/%s", real ? real : dir, e->d_name);
            free(real);
        }
    if (d)
        closedir(d);
    return utf8(env, path);
}

/* ---------------------------------------------------------------- help */

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_HelpBrowser_getHelpTopic(JNIEnv *env, jclass cls, jstring javaclass)
{
    char *name = jstr(env, javaclass);
    const msgdef *d;
    const char *topic = "sxjwizard.html";
    for (int i = 0; name && (d = msg_find('T', 0, i)) != NULL; i++)
        if (!strcmp(d->key, name))
            topic = d->extra;
    free(name);
    return utf8(env, topic);
}

/* ---------------------------------------------------------------- SimpleHTMLParser */

/* The anchor names (<a name=...>) of an HTML file, in document order, and a read position. */
typedef struct {
    int count, next;
    char **names;
} anchors;

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SimpleHTMLParser_init(JNIEnv *env, jobject self, jstring file)
{
    anchors *a = calloc(1, sizeof(anchors));
    char *path = jstr(env, file);
    FILE *f = path ? fopen(path, "r") : NULL;
    free(path);
    if (f == NULL)
        return (jlong)(intptr_t)a;
    size_t size = 0, cap = 4096;
    char *html = malloc(cap);
    for (size_t r; (r = fread(html + size, 1, cap - size - 1, f)) > 0;)
        if ((size += r) + 1 >= cap)
            html = realloc(html, cap *= 2);
    html[size] = 0;
    fclose(f);
    for (char *p = html; (p = strchr(p, '<')) != NULL; p++) {
        if (tolower((unsigned char)p[1]) != 'a' || !isspace((unsigned char)p[2]))
            continue;
        char *end = strchr(p, '>');
        for (char *q = p + 2; end && q < end; q++) {
            if (strncasecmp(q, "name", 4) || !isspace((unsigned char)q[-1]))
                continue;
            char *v = q + 4;
            while (isspace((unsigned char)*v))
                v++;
            if (*v != '=')
                continue;
            v++;
            while (isspace((unsigned char)*v))
                v++;
            char quote = (*v == '"' || *v == '\'') ? *v++ : 0;
            size_t n = quote ? strcspn(v, quote == '"' ? "\"" : "'") : strcspn(v, " \t\r\n>");
            a->names = realloc(a->names, (a->count + 1) * sizeof(char *));
            a->names[a->count++] = strndup(v, n);
            break;
        }
    }
    free(html);
    return (jlong)(intptr_t)a;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_sxjwizard_SimpleHTMLParser_getNameCount(JNIEnv *env, jobject self)
{
    anchors *a = (anchors *)(intptr_t)get_handle(env, self);
    return a ? a->count : 0;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SimpleHTMLParser_getNextName(JNIEnv *env, jobject self)
{
    anchors *a = (anchors *)(intptr_t)get_handle(env, self);
    return a && a->next < a->count ? utf8(env, a->names[a->next++]) : NULL;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SimpleHTMLParser_resetNames(JNIEnv *env, jobject self)
{
    anchors *a = (anchors *)(intptr_t)get_handle(env, self);
    if (a)
        a->next = 0;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SimpleHTMLParser_finalize(JNIEnv *env, jobject self)
{
    anchors *a = (anchors *)(intptr_t)get_handle(env, self);
    if (a == NULL)
        return;
    for (int i = 0; i < a->count; i++)
        free(a->names[i]);
    free(a->names);
    free(a);
    set_handle(env, self, 0);
}
