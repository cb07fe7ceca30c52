/*
 * Wraps each message a client sends: a Header that describes the sending application and user,
 * plus an optional payload. Login calls setDefHeader, and from then on empty() and data() stamp
 * every request with that shared header; calling them before that throws IllegalStateException.
 * The static field is volatile, so a header set on one thread is seen by requests built on other
 * threads.
 */
package server.protocol2;

import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to the server: the header of the client that sends it and the command's data. The
 * command itself travels beside the request (see client.net2).
 */
public class Request implements Serializable {
    /**
     * Header of every request made by empty() and data(); set at login.
     */
    @Nullable
    private static volatile Header defHeader;

    @NotNull
    private final Header header;
    @Nullable
    private final Object data;

    public Request(@NotNull Header header, @Nullable Object data) {
        this.header = header;
        this.data = data;
    }

    /**
     * Replaces the default for all later requests, while requests already built keep the header
     * they were given. The locale is stored as its language tag; for example, Russian in Russia
     * becomes ru-RU.
     */
    public static void setDefHeader(@NotNull App app, @NotNull Locale locale, @NotNull String version, int revision,
                                    @NotNull String login, @NotNull UserType userType) {
        defHeader = new Header(app, locale.toLanguageTag(), version, revision, login, userType);
    }

    @NotNull
    public static Request empty() {
        return data(null);
    }

    @NotNull
    public static Request data(@Nullable Object data) {
        // The volatile field is read once into a local, so the null check and the constructor see
        // the same header even if setDefHeader runs in between.
        Header header = defHeader;
        if (header == null) throw new IllegalStateException("заголовок запроса не задан, сначала вызовите setDefHeader");
        return new Request(header, data);
    }

    @NotNull
    public Header getHeader() {
        return header;
    }

    @Nullable
    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Log form: the app, then version.revision, the locale tag and userType:login from
        // Header.toString, followed by the payload's own toString.
        return header + " data=" + data;
    }

    /**
     * Who sends the request. The locale is kept as its language tag.
     */
    public static class Header implements Serializable {
        @NotNull
        private final App app;
        @NotNull
        private final String locale;
        @NotNull
        private final String version;
        private final int revision;
        @NotNull
        private final String login;
        @NotNull
        private final UserType userType;

        public Header(@NotNull App app, @NotNull String locale, @NotNull String version, int revision,
                      @NotNull String login, @NotNull UserType userType) {
            this.app = app;
            this.locale = locale;
            this.version = version;
            this.revision = revision;
            this.login = login;
            this.userType = userType;
        }

        @NotNull
        public String getLogin() {
            return login;
        }

        @NotNull
        public UserType getUserType() {
            return userType;
        }

        @Override
        public String toString() {
            return app + " " + version + "." + revision + " " + locale + " " + userType + ":" + login;
        }
    }
}
