/* The sxsdk library of the SXJ wizard: shared helpers of its parts. */
#ifndef SXSDK_H
#define SXSDK_H

#include <jni.h>
#include <stdint.h>

#define PKG "com/zallador/ino/sxs/sxjwizard/"

/* A message definition of sxjwizard.msg. */
typedef struct {
    char kind;          /* S string, A array entry, E exception, T help topic */
    int id;
    char *key;          /* the class name of a T line */
    char *text;
    char *extra;        /* accelerator (S, A), severity (E), topic (T) */
    char *help;         /* help topic (E) */
} msgdef;

const msgdef *msg_find(char kind, int id, int index);
char *msg_entry(int id, int index, jchar *mnemonic);   /* entry of array id without &, to be freed */
jstring msg_load(JNIEnv *env, int id, const char *arg); /* single string id with its argument */
const char *lib_dir(void);

char *jstr(JNIEnv *env, jstring s);                     /* UTF-8 copy to be freed, NULL for null */
jstring utf8(JNIEnv *env, const char *text);            /* a Java string from UTF-8 */
char *format(const char *pattern, char **args, int n);  /* {0}.. replaced, to be freed */
jlong get_handle(JNIEnv *env, jobject self);
void set_handle(JNIEnv *env, jobject self, jlong h);
void throw_error(JNIEnv *env, int id, const char *arg); /* throws an SXJError */

extern const char *exec_types[5];
extern const char *func_types[9];

/* The install file model: an SXS with its SXFs and their parameters. */
typedef struct param {
    struct param *next;
    char *name, *attribute, *xmltype, *javatype;   /* attribute: in, out, inout or retval */
} param;

typedef struct sxf {
    struct sxf *next;
    char *name, *helpstring, *helpurl;
    int functype, trace;
    param *params;
} sxf;

typedef struct {
    char *name, *description, *objid, *helpurl;
    int exectype;
    sxf *sxfs;
} sxo;

void free_sxf(sxf *f);
void free_param(param *p);
char *xml_escape(const char *text);                     /* to be freed */

#endif
