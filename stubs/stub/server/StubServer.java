/*
 * Stand-in for the ticket service's server, which is not part of this program. It serves both zones
 * (/real and /test) with the users of a settings file and does the work the cash-desk client needs:
 * AUTH, RESET_PASS, REFRESH_TOKEN, LOGOUT, and refuses anything else without a live session.
 * Its Date reply header shows its clock (now + clockOffsetSeconds).
 */
package stub.server;

import client.net2.TOTPGenerator;
import client.net2.onenio.OneNioDataConverter;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.cassa.CassaUser;
import server.protocol2.common.LoginUser;
import server.protocol2.onenio.OneNioSerializer;

public class StubServer {
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    private final @NotNull Settings settings;
    private final @NotNull Server server;
    private final OneNioDataConverter converter = new OneNioDataConverter();
    private final SecureRandom random = new SecureRandom();
    /**
     * Live tokens and when they end, by the server's clock.
     */
    private final Map<String, Instant> sessions = new HashMap<>();

    private StubServer(@NotNull Settings settings) throws Exception {
        this.settings = settings;
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port));
        // the Date header is written by handle(), from this server's clock
        server.getConnectors()[0].getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration()
                .setSendDateHeader(false);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, org.eclipse.jetty.server.Request baseRequest,
                               HttpServletRequest request, HttpServletResponse response) throws IOException {
                baseRequest.setHandled(true);
                response.setHeader("Date", HTTP_DATE.format(clock()));
                if (!request.getMethod().equals("POST") || !(target.equals("/real") || target.equals("/test"))) {
                    response.setStatus(404);
                    return;
                }
                try {
                    Request netRequest = converter.fromBytes(request.getInputStream().readAllBytes(), Request.class);
                    response.getOutputStream().write(converter.toBytes(answer(
                            String.valueOf(request.getHeader("Command")), request.getHeader("Authorization"), netRequest)));
                } catch (ClassNotFoundException | RuntimeException e) {
                    e.printStackTrace();
                    response.setStatus(400);
                }
            }
        });
        server.start();
    }

    @NotNull
    public static StubServer start(@NotNull Path settingsFile) throws Exception {
        OneNioSerializer.init(false);
        try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
            return new StubServer(new Gson().fromJson(reader, Settings.class));
        }
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    private Instant clock() {
        return Instant.now().plusSeconds(settings.clockOffsetSeconds);
    }

    @NotNull
    private synchronized Response answer(@NotNull String command, @Nullable String authorization,
                                         @NotNull Request request) {
        String login = request.getHeader().getLogin();
        Response response = answer(command, login, token(authorization), request.getData());
        System.out.println(command + " " + login + ": " + (response.isSuccess() ? "успешно" : response.getErrorForUser()));
        return response;
    }

    @NotNull
    private Response answer(@NotNull String command, @NotNull String login, @Nullable String token,
                            @Nullable Object data) {
        User user = findUser(login);
        switch (command) {
            case "AUTH":
                if (user == null || !(data instanceof byte[]) || !totpMatches(user, (byte[]) data)) {
                    return Response.error("Неверный логин или пароль");
                }
                List<CassaUser> cassaUsers = new ArrayList<>();
                for (UserInterface i : user.interfaces) {
                    cassaUsers.add(new CassaUser(new CassaUser.Frontend(i.id, i.name, i.token)));
                }
                return Response.success(new Object[]{newSession(), Duration.ofSeconds(settings.sessionSeconds),
                        new LoginUser(user.name), cassaUsers});
            case "RESET_PASS":
                if (user == null) return Response.error("Пользователь " + login + " не найден");
                user.password = newPassword();
                System.out.println("Письмо для " + login + ": новый пароль " + user.password);
                return Response.success("Новый пароль отправлен на вашу почту");
            default:
                Instant end = token == null ? null : sessions.get(token);
                if (end == null || end.isBefore(clock())) {
                    if (token != null) sessions.remove(token);
                    return Response.error("Сессия завершена, войдите заново");
                }
                if (command.equals("LOGOUT")) {
                    sessions.remove(token);
                    return Response.success(null);
                }
                if (command.equals("REFRESH_TOKEN")) {
                    sessions.remove(token);
                    return Response.success(new Object[]{newSession(), Duration.ofSeconds(settings.sessionSeconds)});
                }
                return Response.error("Команда " + command + " не поддерживается сервером-заглушкой");
        }
    }

    @Nullable
    private User findUser(@NotNull String login) {
        for (User user : settings.users) if (user.login.equals(login)) return user;
        return null;
    }

    @Nullable
    private static String token(@Nullable String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    /**
     * The code of the server clock's step or of the step before.
     */
    private boolean totpMatches(@NotNull User user, @NotNull byte[] totp) {
        byte[] key;
        try {
            key = MessageDigest.getInstance("SHA-256").digest(user.password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Instant now = clock();
        return MessageDigest.isEqual(totp, TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key, now))
                || MessageDigest.isEqual(totp, TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key,
                now.minusSeconds(TOTPGenerator.STEP_SECONDS)));
    }

    @NotNull
    private String newSession() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, clock().plusSeconds(settings.sessionSeconds));
        return token;
    }

    @NotNull
    private String newPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        return password.toString();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Path.of(args.length > 0 ? args[0] : "stubs/stub-server.json"));
        System.out.println("Сервер-заглушка: http://localhost:" + server.getPort() + "/real и /test");
        server.server.join();
    }

    private static class Settings {
        int port;
        long sessionSeconds;
        long clockOffsetSeconds;
        List<User> users;
    }

    private static class User {
        String login;
        String password;
        String name;
        List<UserInterface> interfaces;
    }

    private static class UserInterface {
        long id;
        String name;
        String token;
    }
}
