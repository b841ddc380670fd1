/*
 * The sxsdk library of the SXJ wizard, third part: the logic of the dialogs that add an SXF
 * (AddSXFBoxHandler) and edit one of its parameters (AddParamBoxHandler). Every dialog event comes
 * here, and the dialogs are driven back through AddSXFBoxInterface and AddParamBoxInterface.
 *
 * Rules: an SXF name is a Java identifier of at most 32 characters that the SXS does not have
 * yet; a parameter name is an identifier that the SXF does not have yet. An SXF has at most one
 * return value, and event, map in and delete functions have none. Output and inout parameters
 * need a holder class, which only the string and integer XML types have.
 */
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "sxsdk.h"

#define MAX_NAME 32
#define FUNC_QUERY 8
#define ATT_RETVAL 3

static const char *attributes[] = {"in", "out", "inout", "retval"};

/* XML types with their Java types: for input and return values, and for out and inout (or NULL). */
static const char *xml_types[][3] = {
    {"xs:string", "java.lang.String", "java.lang.StringBuffer"},
    {"xs:boolean", "boolean", NULL},
    {"xs:byte", "byte", "com.zallador.ino.sxs.IntRef"},
    {"xs:short", "short", "com.zallador.ino.sxs.IntRef"},
    {"xs:int", "int", "com.zallador.ino.sxs.IntRef"},
    {"xs:long", "long", NULL},
    {"xs:float", "float", NULL},
    {"xs:double", "double", NULL},
};
#define XML_TYPES (int)(sizeof(xml_types) / sizeof(xml_types[0]))

typedef struct {
    sxo *model;
    sxf *edit;     /* the SXF being built */
} sxfbox;

typedef struct {
    char *name, *xmltype;
    int attribute;           /* index into attributes, -1 for none */
    int retval_allowed;
    const sxf *owner;        /* the SXF whose other parameter names are taken */
    const param *self;       /* the parameter being edited, or NULL */
    int ok;
} parambox;

/* ---------------------------------------------------------------- JNI calls */

static jvalue call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
    va_list args;
    jvalue result = {0};
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    const char *ret = strchr(sig, ')') + 1;
    va_start(args, sig);
    switch (*ret) {
    case 'V': (*env)->CallVoidMethodV(env, obj, m, args); break;
    case 'Z': result.z = (*env)->CallBooleanMethodV(env, obj, m, args); break;
    case 'I': result.i = (*env)->CallIntMethodV(env, obj, m, args); break;
    case 'J': result.j = (*env)->CallLongMethodV(env, obj, m, args); break;
    default: result.l = (*env)->CallObjectMethodV(env, obj, m, args);
    }
    va_end(args);
    return result;
}

static char *call_string(JNIEnv *env, jobject obj, const char *name)
{
    jstring s = (jstring)call(env, obj, name, "()Ljava/lang/String;").l;
    char *text = jstr(env, s);
    return text ? text : strdup("");
}

static jobject new_object(JNIEnv *env, const char *cls, const char *sig, ...)
{
    va_list args;
    jclass c = (*env)->FindClass(env, cls);
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", sig);
    va_start(args, sig);
    jobject o = (*env)->NewObjectV(env, c, init, args);
    va_end(args);
    return o;
}

/* ---------------------------------------------------------------- rules */

static int is_identifier(const char *s)
{
    if (!s || !(isalpha((unsigned char)s[0]) || s[0] == '_') || strlen(s) > MAX_NAME)
        return 0;
    for (const char *p = s; *p; p++)
        if (!isalnum((unsigned char)*p) && *p != '_')
            return 0;
    return 1;
}

static int xml_type(const char *name)
{
    for (int i = 0; name && i < XML_TYPES; i++)
        if (!strcmp(xml_types[i][0], name))
            return i;
    return -1;
}

static const char *java_type(const char *xmltype, int attribute)
{
    int t = xml_type(xmltype);
    if (t < 0 || attribute < 0)
        return NULL;
    return attribute == 1 || attribute == 2 ? xml_types[t][2] : xml_types[t][1];
}

static int allows_retval(int functype)
{
    return functype != 1 && functype != 2 && functype != 3 && functype != 6 && functype != 7;
}

static param *retval_of(const sxf *f)
{
    for (param *p = f->params; p; p = p->next)
        if (!strcmp(p->attribute, "retval"))
            return p;
    return NULL;
}

static int count_params(const sxf *f)
{
    int n = 0;
    for (param *p = f->params; p; p = p->next)
        n++;
    return n;
}

static param **link_at(sxf *f, int index)
{
    param **l = &f->params;
    while (index-- > 0 && *l)
        l = &(*l)->next;
    return l;
}

static char *param_text(const param *p)
{
    char *text = malloc(strlen(p->name) + strlen(p->attribute) + strlen(p->xmltype) + 8);
    sprintf(text, "%s (%s) %s", p->name, p->attribute, p->xmltype);
    return text;
}

/* ---------------------------------------------------------------- AddParamBoxHandler */

#define PARAMBOX(h) ((parambox *)(intptr_t)(h))

static jobject handler_of(JNIEnv *env, jobject box)
{
    return (*env)->GetObjectField(env, box, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, box), "handler", "L" PKG "AddParamBoxHandler;"));
}

static int param_ok(parambox *b)
{
    if (!is_identifier(b->name) || java_type(b->xmltype, b->attribute) == NULL)
        return 0;
    for (param *p = b->owner ? b->owner->params : NULL; p; p = p->next)
        if (p != b->self && !strcmp(p->name, b->name))
            return 0;
    return b->attribute != ATT_RETVAL || b->retval_allowed;
}

/* Shows the Java type of the choice, offers out and inout only with a holder, and OK when valid. */
static void param_refresh(JNIEnv *env, jobject box, parambox *b)
{
    int t = xml_type(b->xmltype);
    int holder = t >= 0 && xml_types[t][2] != NULL;
    const char *java = java_type(b->xmltype, b->attribute);
    call(env, box, "setLangType", "(Ljava/lang/String;)V", utf8(env, java ? java : ""));
    call(env, box, "enableAttButton", "(IZ)V", 1, (jboolean)holder);
    call(env, box, "enableAttButton", "(IZ)V", 2, (jboolean)holder);
    call(env, box, "enableAttButton", "(IZ)V", ATT_RETVAL, (jboolean)b->retval_allowed);
    call(env, box, "enableOKWindow", "(Z)V", (jboolean)param_ok(b));
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddParamBoxHandler_nativeInit(JNIEnv *env, jobject self, jobject box)
{
    parambox *b = calloc(1, sizeof(parambox));
    b->name = strdup("");
    b->xmltype = strdup(xml_types[0][0]);
    b->retval_allowed = 1;
    return (jlong)(intptr_t)b;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddParamBoxHandler_onInit(JNIEnv *env, jobject self, jobject box)
{
    parambox *b = PARAMBOX(get_handle(env, self));
    call(env, box, "setTitle", "(Ljava/lang/String;)V", msg_load(env, 29, b->owner && *b->owner->name ? b->owner->name : "SXF"));
    call(env, box, "setLabels", "(L" PKG "MessageStringArray;)V", new_object(env, PKG "MessageStringArray", "(I)V", 20));
    call(env, box, "setButtons", "(L" PKG "MessageStringArray;)V", new_object(env, PKG "MessageStringArray", "(I)V", 21));
    for (int i = 0; i < XML_TYPES; i++)
        call(env, box, "xmlTypeAddString", "(Ljava/lang/String;)V", utf8(env, xml_types[i][0]));
    call(env, box, "setParamname", "(Ljava/lang/String;)V", utf8(env, b->name));
    call(env, box, "setXMLType", "(Ljava/lang/String;)V", utf8(env, b->xmltype));
    if (b->attribute < 0)
        b->attribute = 0;
    for (int i = 0; i < 4; i++)
        call(env, box, "setAttributeCheck", "(IZ)V", i, (jboolean)(i == b->attribute));
    param_refresh(env, box, b);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddParamBoxHandler_onChangeParamname(JNIEnv *env, jobject self, jobject box)
{
    parambox *b = PARAMBOX(get_handle(env, self));
    free(b->name);
    b->name = call_string(env, box, "getParamname");
    param_refresh(env, box, b);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddParamBoxHandler_onChangeXmltype(JNIEnv *env, jobject self, jobject box)
{
    parambox *b = PARAMBOX(get_handle(env, self));
    free(b->xmltype);
    b->xmltype = call_string(env, box, "getXMLTypeValue");
    int t = xml_type(b->xmltype);
    /* an out or inout choice falls back to input for a type without a holder */
    if ((b->attribute == 1 || b->attribute == 2) && (t < 0 || xml_types[t][2] == NULL)) {
        b->attribute = 0;
        for (int i = 0; i < 4; i++)
            call(env, box, "setAttributeCheck", "(IZ)V", i, (jboolean)(i == 0));
    }
    param_refresh(env, box, b);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddParamBoxHandler_onChangeAttribute(JNIEnv *env, jobject self, jobject box)
{
    parambox *b = PARAMBOX(get_handle(env, self));
    int chosen = -1;
    for (int i = 0; i < 4 && chosen < 0; i++)
        if (call(env, box, "getAttributeCheck", "(I)Z", i).z)
            chosen = i;
    /* a second return value is refused: the old choice stays */
    if (chosen == ATT_RETVAL && !b->retval_allowed) {
        for (int i = 0; i < 4; i++)
            call(env, box, "setAttributeCheck", "(IZ)V", i, (jboolean)(i == b->attribute));
    } else {
        b->attribute = chosen;
    }
    param_refresh(env, box, b);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddParamBoxHandler_onOK(JNIEnv *env, jobject self, jobject box)
{
    parambox *b = PARAMBOX(get_handle(env, self));
    free(b->name);
    b->name = call_string(env, box, "getParamname");
    b->ok = param_ok(b);
}

/* ---------------------------------------------------------------- AddSXFBoxHandler */

#define SXFBOX (sxfbox *)(intptr_t)get_handle(env, self)

static int name_ok(const sxfbox *b)
{
    if (!is_identifier(b->edit->name))
        return 0;
    for (const sxf *f = b->model->sxfs; f; f = f->next)
        if (!strcmp(f->name, b->edit->name))
            return 0;
    return 1;
}

/* The buttons' states after a change: OK, up, down, remove, edit, and the function types. */
static void sxf_refresh(JNIEnv *env, jobject box, sxfbox *b)
{
    int n = count_params(b->edit);
    int selected = call(env, box, "getParamSelected", "()I").i;
    int has_retval = retval_of(b->edit) != NULL;
    call(env, box, "enableOK", "(Z)V", (jboolean)name_ok(b));
    call(env, box, "enableUparrow", "(Z)V", (jboolean)(selected > 0));
    call(env, box, "enableDownarrow", "(Z)V", (jboolean)(selected >= 0 && selected < n - 1));
    call(env, box, "enableRemoveBtn", "(Z)V", (jboolean)(selected >= 0));
    call(env, box, "enableEditParamBtn", "(Z)V", (jboolean)(selected >= 0));
    for (int t = 1; t <= FUNC_QUERY; t++)
        call(env, box, "enableFunctypeButton", "(IZ)V", t, (jboolean)(!has_retval || allows_retval(t)));
}

static void show_list(JNIEnv *env, jobject box, sxfbox *b, int select)
{
    call(env, box, "clearParams", "()V");
    for (param *p = b->edit->params; p; p = p->next) {
        char *text = param_text(p);
        call(env, box, "addParameter", "(JLjava/lang/String;)I", (jlong)(intptr_t)p, utf8(env, text));
        free(text);
    }
    if (select >= 0)
        call(env, box, "selectParameter", "(I)V", select);
    sxf_refresh(env, box, b);
}

/* Shows a parameter box for p (NULL for a new one); on OK the parameter is stored and returned. */
static param *edit_param(JNIEnv *env, jobject box, sxfbox *b, param *p)
{
    jobject pbox = call(env, box, "newParamBox", "()L" PKG "AddParamBoxInterface;").l;
    if (pbox == NULL)
        return NULL;
    jobject handler = handler_of(env, pbox);
    parambox *pb = PARAMBOX(get_handle(env, handler));
    pb->owner = b->edit;
    pb->self = p;
    param *r = retval_of(b->edit);
    pb->retval_allowed = allows_retval(b->edit->functype) && (r == NULL || r == p);
    if (p) {
        free(pb->name), free(pb->xmltype);
        pb->name = strdup(p->name);
        pb->xmltype = strdup(p->xmltype);
        for (int i = 0; i < 4; i++)
            if (!strcmp(attributes[i], p->attribute))
                pb->attribute = i;
    }
    param *result = NULL;
    if (call(env, pbox, "display", "()Z").z && pb->ok) {
        result = p ? p : calloc(1, sizeof(param));
        if (p)
            free(p->name), free(p->attribute), free(p->xmltype), free(p->javatype);
        result->name = strdup(pb->name);
        result->attribute = strdup(attributes[pb->attribute]);
        result->xmltype = strdup(pb->xmltype);
        result->javatype = strdup(java_type(pb->xmltype, pb->attribute));
    }
    free(pb->name), free(pb->xmltype), free(pb);
    set_handle(env, handler, 0);
    return result;
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_nativeInit(JNIEnv *env, jobject self, jobject box, jobject sxo_obj)
{
    sxfbox *b = calloc(1, sizeof(sxfbox));
    b->model = (sxo *)(intptr_t)get_handle(env, sxo_obj);
    b->edit = calloc(1, sizeof(sxf));
    b->edit->name = strdup("");
    b->edit->helpstring = strdup("");
    b->edit->helpurl = strdup("");
    b->edit->functype = FUNC_QUERY;
    if (b->model == NULL)
        throw_error(env, 0, "no project is open");
    return (jlong)(intptr_t)b;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onInit(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    call(env, box, "setTitle", "(Ljava/lang/String;)V", msg_load(env, 28, b->model->name));
    call(env, box, "setLabels", "(L" PKG "MessageStringArray;)V", new_object(env, PKG "MessageStringArray", "(I)V", 18));
    call(env, box, "setButtons", "(L" PKG "MessageStringArray;)V", new_object(env, PKG "MessageStringArray", "(I)V", 19));
    call(env, box, "setAddButtonText", "(L" PKG "MessageString;)V", new_object(env, PKG "MessageString", "(I)V", 26));
    for (int t = 1; t <= FUNC_QUERY; t++) {
        jchar mnemonic;
        if (t != 1 && t % 2) /* the node info variants share the buttons of their kinds */
            continue;
        char *text = msg_entry(22, t, &mnemonic);
        call(env, box, "setFunctypeText", "(ILjava/lang/String;C)V", t, utf8(env, text), mnemonic);
        free(text);
    }
    call(env, box, "limitSXFName", "(I)V", MAX_NAME);
    call(env, box, "setSXFName", "(Ljava/lang/String;)V", utf8(env, b->edit->name));
    call(env, box, "setHelpstring", "(Ljava/lang/String;)V", utf8(env, b->edit->helpstring));
    call(env, box, "setFunctype", "(IZ)V", b->edit->functype, JNI_TRUE);
    call(env, box, "enableAddButton", "(Z)V", JNI_TRUE);
    show_list(env, box, b, -1);
    call(env, box, "setSXFNameFocus", "()V");
}

JNIEXPORT jlong JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_nativeDisplay(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    if (!call(env, box, "display", "()Z").z || !name_ok(b))
        return 0;
    /* the new SXF goes to the end of the SXS */
    sxf **tail = &b->model->sxfs;
    while (*tail)
        tail = &(*tail)->next;
    *tail = b->edit;
    sxf *added = b->edit;
    b->edit = NULL;
    return (jlong)(intptr_t)added;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onOK(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    free(b->edit->name), free(b->edit->helpstring);
    b->edit->name = call_string(env, box, "getSXFName");
    b->edit->helpstring = call_string(env, box, "getHelpstring");
    b->edit->trace = call(env, box, "isTraceChecked", "()Z").z;
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onCancel(JNIEnv *env, jobject self, jobject box)
{
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onAddParam(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    param *p = edit_param(env, box, b, NULL);
    if (p) {
        param **tail = link_at(b->edit, count_params(b->edit));
        *tail = p;
        show_list(env, box, b, count_params(b->edit) - 1);
    }
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onEditParam(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    int i = call(env, box, "getParamSelected", "()I").i;
    param *p = i >= 0 ? *link_at(b->edit, i) : NULL;
    if (p && edit_param(env, box, b, p))
        show_list(env, box, b, i);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onRemove(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    int i = call(env, box, "getParamSelected", "()I").i;
    param **l = i >= 0 ? link_at(b->edit, i) : NULL;
    if (l && *l) {
        param *p = *l;
        *l = p->next;
        free_param(p);
        int n = count_params(b->edit);
        show_list(env, box, b, i < n ? i : n - 1);
    }
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onClearparams(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    while (b->edit->params) {
        param *p = b->edit->params;
        b->edit->params = p->next;
        free_param(p);
    }
    show_list(env, box, b, -1);
}

/* Moves the selected parameter one place up (-1) or down (+1). */
static void move(JNIEnv *env, jobject box, sxfbox *b, int step)
{
    int i = call(env, box, "getParamSelected", "()I").i;
    int j = i + step;
    if (i < 0 || j < 0 || j >= count_params(b->edit))
        return;
    int first = i < j ? i : j;
    param **l = link_at(b->edit, first);
    param *a = *l, *c = a->next;
    a->next = c->next;
    c->next = a;
    *l = c;
    show_list(env, box, b, j);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onUparrowButton(JNIEnv *env, jobject self, jobject box)
{
    move(env, box, SXFBOX, -1);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onDownarrowButton(JNIEnv *env, jobject self, jobject box)
{
    move(env, box, SXFBOX, 1);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onSelchangeParamlist(JNIEnv *env, jobject self, jobject box)
{
    sxf_refresh(env, box, SXFBOX);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onChangeSXFname(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    free(b->edit->name);
    b->edit->name = call_string(env, box, "getSXFName");
    call(env, box, "enableOK", "(Z)V", (jboolean)name_ok(b));
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onChangeHelpstring(JNIEnv *env, jobject self, jobject box)
{
    sxfbox *b = SXFBOX;
    free(b->edit->helpstring);
    b->edit->helpstring = call_string(env, box, "getHelpstring");
}

/* A function type that the parameters allow becomes the SXF's, and only its button stays selected;
   another one is refused. */
static jboolean choose(JNIEnv *env, jobject box, sxfbox *b, int type)
{
    if (retval_of(b->edit) && !allows_retval(type)) {
        call(env, box, "setFunctype", "(IZ)V", b->edit->functype, JNI_TRUE);
        return JNI_FALSE;
    }
    /* the old type's button goes first: two types may share one button */
    call(env, box, "setFunctype", "(IZ)V", b->edit->functype, JNI_FALSE);
    call(env, box, "setFunctype", "(IZ)V", type, JNI_TRUE);
    b->edit->functype = type;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onEventFunction(JNIEnv *env, jobject self, jobject box)
{
    return choose(env, box, SXFBOX, 1);
}

JNIEXPORT jboolean JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onMapInFunction(JNIEnv *env, jobject self, jobject box)
{
    return choose(env, box, SXFBOX, 2);
}

JNIEXPORT jboolean JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onMapOutFunction(JNIEnv *env, jobject self, jobject box)
{
    return choose(env, box, SXFBOX, 4);
}

JNIEXPORT jboolean JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onDeleteFunction(JNIEnv *env, jobject self, jobject box)
{
    return choose(env, box, SXFBOX, 6);
}

JNIEXPORT jboolean JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_onQueryFunction(JNIEnv *env, jobject self, jobject box)
{
    return choose(env, box, SXFBOX, FUNC_QUERY);
}

JNIEXPORT void JNICALL Java_com_zallador_ino_sxs_sxjwizard_AddSXFBoxHandler_unload(JNIEnv *env, jobject self)
{
    sxfbox *b = SXFBOX;
    if (b == NULL)
        return;
    if (b->edit)
        free_sxf(b->edit);
    free(b);
    set_handle(env, self, 0);
}
