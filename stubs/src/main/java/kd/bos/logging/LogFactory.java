// Stand-in for the host platform's log factory: a log that writes to standard error.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(String message, Throwable error) {
                write("ERROR", message + " " + error);
            }

            @Override
            public void error(Throwable error) {
                write("ERROR", String.valueOf(error));
            }

            // Debug messages are dropped in this stub, whereas the platform's log writes them when
            // debug level is enabled.
            @Override
            public void debug(String message, Object... args) {
            }

            private void write(String level, String message, Object... args) {
                StringBuilder line = new StringBuilder(level).append(' ').append(name).append(": ");
                int next = 0;
                String text = String.valueOf(message);
                for (int i = 0; i < text.length(); i++) {
                    if (text.startsWith("{}", i) && next < args.length) {
                        line.append(args[next++]);
                        i++;
                    } else {
                        line.append(text.charAt(i));
                    }
                }
                System.err.println(line);
            }
        };
    }
}
