/*
 * The sxsdk library of the SXJ wizard, second part: the install file (SXO, ParserSXF, SXFParam).
 * The install file is XML:
 *
 *   <sxs name="Hello" objid="demo/Hello" exectype="Java" helpurl="">
 *     <description>The server extension Hello</description>
 *     <sxf name="greet" functype="query" trace="no" helpurl="">
 *       <helpstring>Greets</helpstring>
 *       <param name="who" attribute="in" xmltype="xs:string" javatype="java.lang.String"/>
 *       <param name="result" attribute="retval" xmltype="xs:string" javatype="java.lang.String"/>
 *     </sxf>
 *   </sxs>
 *
 * A parse error throws SXAException with the file and the range of the error: line and column
 * count from 1, the end is exclusive.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <libxml/parser.h>
#include <libxml/tree.h>

#include "sxsdk.h"

#define MAX_NAME 32

static char *dup(const char *s)
{
    return strdup(s ? s : "");
}

char *xml_escape(const char *text)
{
    char *out = malloc(strlen(text) * 6 + 1), *o = out;
    for (const char *p = text; *p; p++) {
        const char *e = *p == '<' ? "&lt;" : *p == '>' ? "&gt;" : *p == '&' ? "&amp;" : *p == '"' ? "&quot;" : NULL;
        if (e) {
            strcpy(o, e);
            o += strlen(e);
        } else {
            *o++ = *p;
        }
    }
    *o = 0;
    return out;
}

void free_param(param *p)
{
    free(p->name), free(p->attribute), free(p->xmltype), free(p->javatype), free(p);
}

void free_sxf(sxf *f)
{
    for (param *p = f->params, *next; p; p = next) {
        next = p->next;
        free_param(p);
    }
    free(f->name), free(f->helpstring), free(f->helpurl), free(f);
}

static void free_sxo(sxo *o)
{
    for (sxf *f = o->sxfs, *next; f; f = next) {
        next = f->next;
        free_sxf(f);
    }
    free(o->name), free(o->description), free(o->objid), free(o->helpurl), free(o);
}

static int lookup(const char **names, int count, const char *name)
{
    for (int i = 0; name && i < count; i++)
        if (!strcmp(names[i], name))
            return i;
    return -1;
}

static char *attr(xmlNode *n, const char *name)
{
    xmlChar *v = xmlGetProp(n, (const xmlChar *)name);
    char *s = dup((char *)v);
    xmlFree(v);
    return s;
}

static char *text_of(xmlNode *n, const char *child)
{
    for (xmlNode *c = n->children; c; c = c->next)
        if (c->type == XML_ELEMENT_NODE && !strcmp((char *)c->name, child)) {
            xmlChar *v = xmlNodeGetContent(c);
            char *s = dup((char *)v);
            xmlFree(v);
            return s;
        }
    return dup("");
}

static void throw_sxa(JNIEnv *env, const char *text, const char *file, int fromLine, int fromCol, int toLine, int toCol)
{
    jclass c = (*env)->FindClass(env, PKG "SXAException");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;IIII)V");
    jobject e = (*env)->NewObject(env, c, init, utf8(env, text), utf8(env, file), fromLine, fromCol, toLine, toCol);
    if (e)
        (*env)->Throw(env, (jthrowable)e);
}

/* Throws the error of an element: its whole line is the range. */
static void invalid(JNIEnv *env, const char *file, xmlNode *n, const char *what)
{
    char text[512];
    int line = (int)xmlGetLineNo(n);
    snprintf(text, sizeof(text), "%s: line %d: %s", file, line, what);
    throw_sxa(env, text, file, line, 1, line + 1, 1);
}

static param *read_param(JNIEnv *env, const char *file, xmlNode *n)
{
    param *p = calloc(1, sizeof(param));
    p->name = attr(n, "name");
    p->attribute = attr(n, "attribute");
    p->xmltype = attr(n, "xmltype");
    p->javatype = attr(n, "javatype");
    static const char *attributes[] = {"in", "out", "inout", "retval"};
    if (!*p->name || lookup(attributes, 4, p->attribute) < 0 || !*p->javatype) {
        invalid(env, file, n, "a param needs a name, an attribute (in, out, inout, retval) and a javatype");
        free_param(p);
        return NULL;
    }
    return p;
}

static sxf *read_sxf(JNIEnv *env, const char *file, xmlNode *n)
{
    sxf *f = calloc(1, sizeof(sxf));
    char *type = attr(n, "functype"), *trace = attr(n, "trace");
    f->name = attr(n, "name");
    f->helpurl = attr(n, "helpurl");
    f->helpstring = text_of(n, "helpstring");
    f->functype = lookup(func_types, 9, type);
    f->trace = !strcmp(trace, "yes");
    free(type), free(trace);
    if (!*f->name || f->functype < 0) {
        invalid(env, file, n, "an sxf needs a name and a functype");
        free_sxf(f);
        return NULL;
    }
    param **tail = &f->params;
    for (xmlNode *c = n->children; c; c = c->next)
        if (c->type == XML_ELEMENT_NODE && !strcmp((char *)c->name, "param")) {
            if ((*tail = read_param(env, file, c)) == NULL) {
                free_sxf(f);
                return NULL;
            }
            tail = &(*tail)->next;
        }
    return f;
}

/* Keeps the parser's first fatal error: libxml2 goes on after it, so its last error is a follow-on. */
static void keep_first(void *first, xmlErrorPtr e)
{
    if (((xmlError *)first)->code == 0 && e->level == XML_ERR_FATAL)
        xmlCopyError(e, first);
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_parse(JNIEnv *env, jobject self, jstring fn, jint flags)
{
    char *file = jstr(env, fn);
    xmlError first = {0};
    xmlResetLastError();
    xmlSetStructuredErrorFunc(&first, (xmlStructuredErrorFunc)keep_first);
    xmlDoc *doc = xmlReadFile(file, NULL, XML_PARSE_NONET | XML_PARSE_NOERROR | XML_PARSE_NOWARNING);
    xmlSetStructuredErrorFunc(NULL, NULL);
    if (doc == NULL) {
        const xmlError *e = first.code ? &first : xmlGetLastError();
        char text[1024];
        int line = e ? e->line : 0, col = e ? e->int2 : 0;
        snprintf(text, sizeof(text), "%s: line %d, column %d: %s", file, line, col, e && e->message ? e->message : "not readable");
        text[strcspn(text, "\n")] = 0;
        if (e && e->domain == XML_FROM_IO)
            throw_error(env, 11, file);
        else
            /* the line up to the error; at a line's start, the line before */
            throw_sxa(env, text, file, col <= 1 ? line - 1 : line, 1, line, col > 1 ? col : 1);
        xmlResetError(&first);
        free(file);
        return 0;
    }
    xmlNode *root = xmlDocGetRootElement(doc);
    sxo *o = calloc(1, sizeof(sxo));
    if (root == NULL || strcmp((char *)root->name, "sxs")) {
        invalid(env, file, root ? root : (xmlNode *)doc, "the install file's root element must be sxs");
    } else {
        char *exec = attr(root, "exectype");
        o->name = attr(root, "name");
        o->objid = attr(root, "objid");
        o->helpurl = attr(root, "helpurl");
        o->description = text_of(root, "description");
        o->exectype = lookup(exec_types, 5, exec);
        free(exec);
        if (!*o->name || !*o->objid || o->exectype < 0)
            invalid(env, file, root, "sxs needs a name, an objid and an exectype");
        sxf **tail = &o->sxfs;
        for (xmlNode *c = root->children; c && !(*env)->ExceptionCheck(env); c = c->next)
            if (c->type == XML_ELEMENT_NODE && !strcmp((char *)c->name, "sxf")) {
                if ((*tail = read_sxf(env, file, c)) != NULL)
                    tail = &(*tail)->next;
            }
    }
    xmlFreeDoc(doc);
    free(file);
    if ((*env)->ExceptionCheck(env)) {
        free_sxo(o);
        return 0;
    }
    return (jlong)(intptr_t)o;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_write(JNIEnv *env, jobject self, jstring fn)
{
    sxo *o = (sxo *)(intptr_t)get_handle(env, self);
    char *file = jstr(env, fn);
    FILE *f = o ? fopen(file, "w") : NULL;
    if (f == NULL) {
        throw_error(env, 11, file);
        free(file);
        return;
    }
    char *name = xml_escape(o->name), *objid = xml_escape(o->objid), *url = xml_escape(o->helpurl), *desc = xml_escape(o->description);
    fprintf(f, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sxs name=\"%s\" objid=\"%s\" exectype=\"%s\" helpurl=\"%s\">\n"
               "  <description>%s</description>\n", name, objid, exec_types[o->exectype], url, desc);
    free(name), free(objid), free(url), free(desc);
    for (sxf *s = o->sxfs; s; s = s->next) {
        char *n = xml_escape(s->name), *u = xml_escape(s->helpurl), *h = xml_escape(s->helpstring);
        fprintf(f, "  <sxf name=\"%s\" functype=\"%s\" trace=\"%s\" helpurl=\"%s\">\n    <helpstring>%s</helpstring>\n", n,
                func_types[s->functype], s->trace ? "yes" : "no", u, h);
        free(n), free(u), free(h);
        for (param *p = s->params; p; p = p->next) {
            char *pn = xml_escape(p->name), *x = xml_escape(p->xmltype), *j = xml_escape(p->javatype);
            fprintf(f, "    <param name=\"%s\" attribute=\"%s\" xmltype=\"%s\" javatype=\"%s\"/>\n", pn, p->attribute, x, j);
            free(pn), free(x), free(j);
        }
        fprintf(f, "  </sxf>\n");
    }
    fprintf(f, "</sxs>\n");
    fclose(f);
    free(file);
}

#define SXO_SELF (sxo *)(intptr_t)get_handle(env, self)
#define SXF_SELF (sxf *)(intptr_t)get_handle(env, self)
#define PARAM_SELF (param *)(intptr_t)get_handle(env, self)

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_getName(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    return o ? utf8(env, o->name) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_getDescription(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    return o ? utf8(env, o->description) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_getObjId(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    return o ? utf8(env, o->objid) : NULL;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_getSXFCount(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    int n = 0;
    for (sxf *f = o ? o->sxfs : NULL; f; f = f->next)
        n++;
    return n;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_nativeGetExectype(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    return o ? o->exectype : 0;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_setHelpURL(JNIEnv *env, jobject self, jstring url)
{
    sxo *o = SXO_SELF;
    if (o) {
        free(o->helpurl);
        char *u = jstr(env, url);
        o->helpurl = dup(u);
        free(u);
    }
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_getHelpURL(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    return o ? utf8(env, o->helpurl) : NULL;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_maxNamelength(JNIEnv *env, jclass cls)
{
    return MAX_NAME;
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_FirstSXF(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    return o ? (jlong)(intptr_t)o->sxfs : 0;
}

/* Text that the install file takes as it is: no markup characters and no control characters. */
JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_xmlTextCheck(JNIEnv *env, jclass cls, jstring fragment)
{
    char *text = jstr(env, fragment);
    for (const unsigned char *p = (const unsigned char *)text; p && *p; p++)
        if (*p == '<' || *p == '>' || *p == '&' || *p == '"' || (*p < 32 && *p != '\t')) {
            char what[64];
            snprintf(what, sizeof(what), "the character '%c' is not allowed here", *p >= 32 ? *p : '?');
            throw_error(env, 8, what);
            break;
        }
    free(text);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXO_unload(JNIEnv *env, jobject self)
{
    sxo *o = SXO_SELF;
    if (o)
        free_sxo(o);
    set_handle(env, self, 0);
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_getName(JNIEnv *env, jobject self)
{
    sxf *f = SXF_SELF;
    return f ? utf8(env, f->name) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_getHelpURL(JNIEnv *env, jobject self)
{
    sxf *f = SXF_SELF;
    return f ? utf8(env, f->helpurl) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_getHelpstring(JNIEnv *env, jobject self)
{
    sxf *f = SXF_SELF;
    return f ? utf8(env, f->helpstring) : NULL;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_setHelpURL(JNIEnv *env, jobject self, jstring url)
{
    sxf *f = SXF_SELF;
    if (f) {
        char *u = jstr(env, url);
        free(f->helpurl);
        f->helpurl = dup(u);
        free(u);
    }
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_FirstParam(JNIEnv *env, jobject self)
{
    sxf *f = SXF_SELF;
    return f ? (jlong)(intptr_t)f->params : 0;
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_GetRetval(JNIEnv *env, jobject self)
{
    sxf *f = SXF_SELF;
    for (param *p = f ? f->params : NULL; p; p = p->next)
        if (!strcmp(p->attribute, "retval"))
            return (jlong)(intptr_t)p;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_ParserSXF_GetNext(JNIEnv *env, jobject self)
{
    sxf *f = SXF_SELF;
    return f ? (jlong)(intptr_t)f->next : 0;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXFParam_getLangType(JNIEnv *env, jobject self)
{
    param *p = PARAM_SELF;
    return p ? utf8(env, p->javatype) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXFParam_getName(JNIEnv *env, jobject self)
{
    param *p = PARAM_SELF;
    return p ? utf8(env, p->name) : NULL;
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_SXFParam_GetNext(JNIEnv *env, jobject self)
{
    param *p = PARAM_SELF;
    return p ? (jlong)(intptr_t)p->next : 0;
}
