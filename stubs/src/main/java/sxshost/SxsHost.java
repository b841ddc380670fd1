/*
 * Stand-in for the server's extension host: does the server's part for one call of a Java
 * server extension and no more. It loads the extension class by name from a class path, creates
 * it, calls its Connect (the sxcall library, stubs/target/native, must be on java.library.path,
 * and -Dsxs.server.url or SXS_SERVER_URL names the database server), invokes one of its public methods with the
 * arguments given, and prints the result.
 *
 * java sxshost.SxsHost [-trace] <class path> <class> <method> [argument ...]
 *
 * Arguments are converted to the method's parameter types: String, int, short, char, boolean,
 * or StringBuffer (printed again after the call, as an out parameter). -trace turns on the
 * extension's caller and program traces.
 */
package sxshost;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class SxsHost {

    public static void main(String[] args) throws Exception {
        int first = 0;
        boolean trace = args.length > 0 && args[0].equals("-trace");
        if (trace)
            first = 1;
        if (args.length < first + 3) {
            System.out.println("usage: SxsHost [-trace] <class path> <class> <method> [argument ...]");
            return;
        }
        List<URL> urls = new ArrayList<>();
        for (String entry : args[first].split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), SxsHost.class.getClassLoader());
        Class<?> extension = Class.forName(args[first + 1], true, loader);
        Object instance = extension.getDeclaredConstructor().newInstance();

        Method connect = Class.forName("com.zallador.ino.sxs.ASXJBase").getDeclaredMethod("Connect", int.class, int.class, int.class);
        connect.setAccessible(true);
        connect.invoke(instance, 1, trace ? 1 : 0, trace ? 1 : 0);

        String name = args[first + 2];
        int count = args.length - first - 3;
        for (Method m : extension.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != count)
                continue;
            Object[] values = new Object[count];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < count; i++)
                values[i] = convert(args[first + 3 + i], types[i]);
            Object result = m.invoke(instance, values);
            System.out.println("result: " + result);
            for (int i = 0; i < count; i++)
                if (values[i] instanceof StringBuffer)
                    System.out.println("out " + (i + 1) + ": " + values[i]);
            return;
        }
        System.out.println("no public method " + name + " with " + count + " argument(s) in " + extension.getName());
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class)
            return Integer.valueOf(text);
        if (type == short.class)
            return Short.valueOf(text);
        if (type == char.class)
            return text.charAt(0);
        if (type == boolean.class)
            return Boolean.valueOf(text);
        if (type == StringBuffer.class)
            return new StringBuffer(text);
        if (text.equals("null"))
            return null;
        return text;
    }
}
