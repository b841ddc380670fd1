/*
 * The sxpack library of the SXJ wizard: writes a pack file, a ZIP archive of the files added
 * under their entry names (deflated with zlib). The number of files added must equal the count
 * given to open, and no entry name may repeat; otherwise, or when a file can't be read or the
 * archive can't be written, nativeExecute throws an IOException.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <zlib.h>

typedef struct {
    char *file, *name;
} entry;

typedef struct {
    char *path;
    int expected, count;
    entry *entries;
} pack;

static pack *self_pack(JNIEnv *env, jobject self)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J");
    return (pack *)(intptr_t)(*env)->GetLongField(env, self, f);
}

static char *copy(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *c = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return c;
}

static void fail(JNIEnv *env, const char *what, const char *arg)
{
    char text[1024];
    snprintf(text, sizeof(text), "%s%s", what, arg ? arg : "");
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), text);
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_Packer_open(JNIEnv *env, jobject self, jstring path, jint count)
{
    pack *p = calloc(1, sizeof(pack));
    p->path = copy(env, path);
    p->expected = count;
    return (jlong)(intptr_t)p;
}

/* Queues file under name: by default its base name; backslashes become slashes. */
JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_Packer_add(JNIEnv *env, jobject self, jstring file, jstring name)
{
    pack *p = self_pack(env, self);
    if (p == NULL)
        return;
    entry e = {copy(env, file), copy(env, name)};
    if (e.name == NULL) {
        const char *base = strrchr(e.file, '/');
        e.name = strdup(base ? base + 1 : e.file);
    }
    for (char *c = e.name; *c; c++)
        if (*c == '\\')
            *c = '/';
    p->entries = realloc(p->entries, (p->count + 1) * sizeof(entry));
    p->entries[p->count++] = e;
}

static void put16(FILE *f, unsigned v)
{
    fputc(v & 0xff, f);
    fputc((v >> 8) & 0xff, f);
}

static void put32(FILE *f, unsigned long v)
{
    put16(f, v & 0xffff);
    put16(f, (v >> 16) & 0xffff);
}

static unsigned char *read_file(const char *path, unsigned long *size)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    rewind(f);
    unsigned char *data = malloc(n > 0 ? n : 1);
    *size = fread(data, 1, n, f);
    fclose(f);
    return data;
}

/* Frees the pack and clears the Packer's handle. */
static void free_pack(JNIEnv *env, jobject self, pack *p)
{
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J"), 0);
    for (int i = 0; i < p->count; i++)
        free(p->entries[i].file), free(p->entries[i].name);
    free(p->entries);
    free(p->path);
    free(p);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_Packer_nativeExecute(JNIEnv *env, jobject self)
{
    pack *p = self_pack(env, self);
    if (p == NULL) {
        fail(env, "The pack file is not open", NULL);
        return;
    }
    if (p->count != p->expected) {
        char text[96];
        snprintf(text, sizeof(text), "%d files were added to the pack, %d expected", p->count, p->expected);
        fail(env, text, NULL);
        free_pack(env, self, p);
        return;
    }
    for (int i = 0; i < p->count; i++)
        for (int j = 0; j < i; j++)
            if (!strcmp(p->entries[i].name, p->entries[j].name)) {
                fail(env, "The pack holds this entry twice: ", p->entries[i].name);
                free_pack(env, self, p);
                return;
            }
    FILE *out = fopen(p->path, "wb");
    if (out == NULL) {
        fail(env, "The pack file can't be written: ", p->path);
        free_pack(env, self, p);
        return;
    }
    time_t now = time(NULL);
    struct tm *t = localtime(&now);
    unsigned dtime = (t->tm_hour << 11) | (t->tm_min << 5) | (t->tm_sec / 2);
    unsigned ddate = ((t->tm_year - 80) << 9) | ((t->tm_mon + 1) << 5) | t->tm_mday;
    unsigned long *offsets = calloc(p->count, sizeof(unsigned long)), *crcs = calloc(p->count, sizeof(unsigned long));
    unsigned long *sizes = calloc(p->count, sizeof(unsigned long)), *csizes = calloc(p->count, sizeof(unsigned long));
    int ok = 1;
    for (int i = 0; i < p->count && ok; i++) {
        unsigned long size;
        unsigned char *data = read_file(p->entries[i].file, &size);
        if (data == NULL) {
            fail(env, "The file can't be read: ", p->entries[i].file);
            ok = 0;
            break;
        }
        /* raw deflate, as ZIP method 8 wants it */
        z_stream z = {0};
        deflateInit2(&z, Z_DEFAULT_COMPRESSION, Z_DEFLATED, -MAX_WBITS, 8, Z_DEFAULT_STRATEGY);
        uLong bound = deflateBound(&z, size);
        unsigned char *packed = malloc(bound);
        z.next_in = data;
        z.avail_in = size;
        z.next_out = packed;
        z.avail_out = bound;
        deflate(&z, Z_FINISH);
        csizes[i] = z.total_out;
        deflateEnd(&z);
        sizes[i] = size;
        crcs[i] = crc32(crc32(0L, Z_NULL, 0), data, size);
        offsets[i] = ftell(out);
        size_t nlen = strlen(p->entries[i].name);
        put32(out, 0x04034b50);
        put16(out, 20), put16(out, 0x0800), put16(out, 8), put16(out, dtime), put16(out, ddate);
        put32(out, crcs[i]), put32(out, csizes[i]), put32(out, sizes[i]);
        put16(out, nlen), put16(out, 0);
        fwrite(p->entries[i].name, 1, nlen, out);
        fwrite(packed, 1, csizes[i], out);
        free(packed);
        free(data);
    }
    if (ok) {
        unsigned long start = ftell(out);
        for (int i = 0; i < p->count; i++) {
            size_t nlen = strlen(p->entries[i].name);
            put32(out, 0x02014b50);
            put16(out, 20), put16(out, 20), put16(out, 0x0800), put16(out, 8), put16(out, dtime), put16(out, ddate);
            put32(out, crcs[i]), put32(out, csizes[i]), put32(out, sizes[i]);
            put16(out, nlen), put16(out, 0), put16(out, 0), put16(out, 0), put16(out, 0);
            put32(out, 0), put32(out, offsets[i]);
            fwrite(p->entries[i].name, 1, nlen, out);
        }
        unsigned long end = ftell(out);
        put32(out, 0x06054b50);
        put16(out, 0), put16(out, 0), put16(out, p->count), put16(out, p->count);
        put32(out, end - start), put32(out, start), put16(out, 0);
    }
    if (fclose(out) != 0 && ok) {
        fail(env, "The pack file can't be written: ", p->path);
        ok = 0;
    }
    if (!ok)
        remove(p->path);
    free(offsets), free(crcs), free(sizes), free(csizes);
    free_pack(env, self, p);
}
