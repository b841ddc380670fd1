/*
 * Stand-in for the SQL callbacks of libsxcall (see sxcall.c): ASXJBase's ODBC-shaped calls are
 * handed to unixODBC, so an extension's SQL runs on a real database. Handles travel to Java as
 * small ints, indexes into a table of ODBC handles. Every result becomes ASXJBase's return code:
 * 0 for success, SQL_NO_DATA (100) at the end of the rows, otherwise the native error number of
 * the diagnostic (or the ODBC return value when it has none).
 */
#include <jni.h>
#include <sql.h>
#include <sqlext.h>
#include <stdlib.h>
#include <string.h>

#define MAX_HANDLES 256

typedef struct binding {
    struct binding *next;
    int param;                 /* a parameter (copied in at Execute) or a column (copied out at Fetch) */
    jbyteArray array;          /* global references */
    jobject intref;
    char *buffer;
    SQLLEN length, indicator;
} binding;

typedef struct {
    SQLSMALLINT type;          /* 0 for a free slot */
    SQLHANDLE handle;
    binding *bindings;
} slot;

static SQLHENV environment = SQL_NULL_HENV;
static slot handles[MAX_HANDLES];

static int new_handle(SQLSMALLINT type, SQLHANDLE h)
{
    for (int i = 1; i < MAX_HANDLES; i++)
        if (handles[i].type == 0) {
            handles[i].type = type;
            handles[i].handle = h;
            handles[i].bindings = NULL;
            return i;
        }
    return 0;
}

static slot *find(SQLSMALLINT type, jint h)
{
    return h > 0 && h < MAX_HANDLES && handles[h].type == type ? &handles[h] : NULL;
}

/* The return code for an ODBC result on handle h of the type. */
static jint code(SQLRETURN rc, SQLSMALLINT type, SQLHANDLE h)
{
    if (rc == SQL_SUCCESS || rc == SQL_SUCCESS_WITH_INFO)
        return 0;
    if (rc == SQL_NO_DATA)
        return SQL_NO_DATA;
    SQLINTEGER native = 0;
    SQLCHAR state[6], text[8];
    SQLSMALLINT len;
    if (h != SQL_NULL_HANDLE && SQLGetDiagRec(type, h, 1, state, &native, text, sizeof(text), &len) != SQL_NO_DATA
        && native != 0)
        return native;
    return rc;
}

static void set_intref(JNIEnv *env, jobject intref, jint value)
{
    jmethodID set_val = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, intref), "setVal", "(I)V");
    (*env)->CallVoidMethod(env, intref, set_val, value);
}

static jint get_intref(JNIEnv *env, jobject intref)
{
    jmethodID get_val = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, intref), "getVal", "()I");
    return (*env)->CallIntMethod(env, intref, get_val);
}

/* Copies len bytes of buffer into the Java array, no more than it holds. */
static void copy_out(JNIEnv *env, jbyteArray array, const char *buffer, SQLLEN len)
{
    jsize size = (*env)->GetArrayLength(env, array);
    (*env)->SetByteArrayRegion(env, array, 0, len < size ? (jsize)len : size, (const jbyte *)buffer);
}

static char *utf8(JNIEnv *env, jstring s)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* server is a data source name, or a connection string such as DRIVER=SQLite3;Database=file */
JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLGetConnect(JNIEnv *env, jobject self, jint sink, jstring server,
                                                                               jstring user, jstring password, jintArray out)
{
    SQLHDBC dbc;
    SQLRETURN rc;
    if (environment == SQL_NULL_HENV) {
        SQLAllocHandle(SQL_HANDLE_ENV, SQL_NULL_HANDLE, &environment);
        SQLSetEnvAttr(environment, SQL_ATTR_ODBC_VERSION, (SQLPOINTER)SQL_OV_ODBC3, 0);
    }
    if ((rc = SQLAllocHandle(SQL_HANDLE_DBC, environment, &dbc)) != SQL_SUCCESS)
        return code(rc, SQL_HANDLE_ENV, environment);
    char *name = utf8(env, server), *uid = utf8(env, user), *pwd = utf8(env, password);
    if (strchr(name, '=')) {
        size_t size = strlen(name) + strlen(uid) + strlen(pwd) + 16;
        char *connect = malloc(size);
        snprintf(connect, size, "%s%s%s%s%s", name, *uid ? ";UID=" : "", uid, *pwd ? ";PWD=" : "", pwd);
        rc = SQLDriverConnect(dbc, NULL, (SQLCHAR *)connect, SQL_NTS, NULL, 0, NULL, SQL_DRIVER_NOPROMPT);
        free(connect);
    } else {
        rc = SQLConnect(dbc, (SQLCHAR *)name, SQL_NTS, (SQLCHAR *)uid, SQL_NTS, (SQLCHAR *)pwd, SQL_NTS);
    }
    free(name), free(uid), free(pwd);
    jint result = code(rc, SQL_HANDLE_DBC, dbc);
    if (result != 0) {
        SQLFreeHandle(SQL_HANDLE_DBC, dbc);
        return result;
    }
    jint h = new_handle(SQL_HANDLE_DBC, dbc);
    (*env)->SetIntArrayRegion(env, out, 0, 1, &h);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLAllocHandle(JNIEnv *env, jobject self, jint sink, jshort type,
                                                                                jint input, jintArray out)
{
    slot *dbc = find(SQL_HANDLE_DBC, input);
    SQLHSTMT stmt;
    if (type != SQL_HANDLE_STMT || dbc == NULL)
        return SQL_INVALID_HANDLE;
    SQLRETURN rc = SQLAllocHandle(SQL_HANDLE_STMT, dbc->handle, &stmt);
    if (rc != SQL_SUCCESS)
        return code(rc, SQL_HANDLE_DBC, dbc->handle);
    jint h = new_handle(SQL_HANDLE_STMT, stmt);
    (*env)->SetIntArrayRegion(env, out, 0, 1, &h);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLFreeHandle(JNIEnv *env, jobject self, jint sink, jshort type, jint h)
{
    slot *s = find(type, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    SQLRETURN rc = SQLFreeHandle(type, s->handle);
    for (binding *b = s->bindings, *next; b; b = next) {
        next = b->next;
        (*env)->DeleteGlobalRef(env, b->array);
        (*env)->DeleteGlobalRef(env, b->intref);
        free(b->buffer);
        free(b);
    }
    s->type = 0;
    return code(rc, type, SQL_NULL_HANDLE);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLPrepare(JNIEnv *env, jobject self, jint sink, jint h, jstring text)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    char *sql = utf8(env, text);
    SQLRETURN rc = SQLPrepare(s->handle, (SQLCHAR *)sql, SQL_NTS);
    free(sql);
    return code(rc, SQL_HANDLE_STMT, s->handle);
}

static binding *bind(JNIEnv *env, slot *s, int param, jbyteArray array, jint length, jobject intref)
{
    binding *b = calloc(1, sizeof(binding));
    b->param = param;
    b->array = (*env)->NewGlobalRef(env, array);
    b->intref = (*env)->NewGlobalRef(env, intref);
    b->length = length;
    b->buffer = calloc(1, length > 0 ? length : 1);
    b->next = s->bindings;
    s->bindings = b;
    return b;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLBindParameter(JNIEnv *env, jobject self, jint sink, jint h,
    jshort number, jshort io, jshort valueType, jshort paramType, jint size, jshort digits, jbyteArray value, jint length,
    jobject indicator)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    binding *b = bind(env, s, 1, value, length, indicator);
    SQLRETURN rc = SQLBindParameter(s->handle, number, io, valueType, paramType, size, digits, b->buffer, length, &b->indicator);
    return code(rc, SQL_HANDLE_STMT, s->handle);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLBindCol(JNIEnv *env, jobject self, jint sink, jint h, jshort column,
                                                                            jshort type, jbyteArray value, jint length, jobject indicator)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    binding *b = bind(env, s, 0, value, length, indicator);
    SQLRETURN rc = SQLBindCol(s->handle, column, type, b->buffer, length, &b->indicator);
    return code(rc, SQL_HANDLE_STMT, s->handle);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLExecute(JNIEnv *env, jobject self, jint sink, jint h)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    for (binding *b = s->bindings; b; b = b->next)
        if (b->param) {
            jsize size = (*env)->GetArrayLength(env, b->array);
            (*env)->GetByteArrayRegion(env, b->array, 0, size < b->length ? size : (jsize)b->length, (jbyte *)b->buffer);
            b->indicator = get_intref(env, b->intref);
        }
    return code(SQLExecute(s->handle), SQL_HANDLE_STMT, s->handle);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLFetch(JNIEnv *env, jobject self, jint sink, jint h)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    SQLRETURN rc = SQLFetch(s->handle);
    if (rc == SQL_SUCCESS || rc == SQL_SUCCESS_WITH_INFO)
        for (binding *b = s->bindings; b; b = b->next)
            if (!b->param) {
                if (b->indicator > 0)
                    copy_out(env, b->array, b->buffer, b->indicator < b->length ? b->indicator : b->length);
                set_intref(env, b->intref, (jint)b->indicator);
            }
    return code(rc, SQL_HANDLE_STMT, s->handle);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLGetData(JNIEnv *env, jobject self, jint sink, jint h, jshort column,
                                                                            jshort type, jbyteArray value, jint length, jobject indicator)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    char *buffer = calloc(1, length > 0 ? length : 1);
    SQLLEN ind = 0;
    SQLRETURN rc = SQLGetData(s->handle, column, type, buffer, length, &ind);
    if (rc == SQL_SUCCESS || rc == SQL_SUCCESS_WITH_INFO) {
        if (ind > 0)
            copy_out(env, value, buffer, ind < length ? ind : length);
        set_intref(env, indicator, (jint)ind);
    }
    free(buffer);
    return code(rc, SQL_HANDLE_STMT, s->handle);
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLGetDiagField(JNIEnv *env, jobject self, jint sink, jshort type,
    jint h, jshort record, jshort field, jbyteArray value, jshort length, jobject outLength)
{
    slot *s = find(type, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    char *buffer = calloc(1, length > 0 ? length : 1);
    SQLSMALLINT len = 0;
    SQLRETURN rc = SQLGetDiagField(type, s->handle, record, field, buffer, length, &len);
    if (rc == SQL_SUCCESS || rc == SQL_SUCCESS_WITH_INFO) {
        /* numeric fields (such as SQL_DIAG_NATIVE) fill their own size, not len */
        copy_out(env, value, buffer, len > 0 ? len : length);
        set_intref(env, outLength, len);
    }
    free(buffer);
    return rc == SQL_SUCCESS || rc == SQL_SUCCESS_WITH_INFO ? 0 : rc;
}

JNIEXPORT jint JNICALL Java_com_zallador_ino_sxs_ASXJBase_n_1SxsSQLCloseCursor(JNIEnv *env, jobject self, jint sink, jint h)
{
    slot *s = find(SQL_HANDLE_STMT, h);
    if (s == NULL)
        return SQL_INVALID_HANDLE;
    return code(SQLCloseCursor(s->handle), SQL_HANDLE_STMT, s->handle);
}
