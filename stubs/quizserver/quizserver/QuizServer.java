/*
 * QuizServer: a stand-in for the quiz server that the app talks to, which
 * cannot be had here. It is small and keeps everything in memory. Every
 * answer is computed from the request, the seed data (stubs/quizserver/data.json)
 * and what users did before; there are no canned answers.
 *
 * Wire format: parameters come in the query string or as a form body; every
 * answer (except /img/<name>) is HTTP 200 with a JSON envelope:
 *   {"Code":0,"Data":...}  |  {"Code":1,"Message":"..."}  |  {"Code":10000,"Message":"访问令牌已过期"}
 *
 * Run it alone from the project root (the README's command):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=quizserver.QuizServer -Dexec.classpathScope=test
 * Another data file can be given with -Dquizserver.data=<path>.
 */
package quizserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import quizserver.Store.Answer;
import quizserver.Store.Bank;
import quizserver.Store.Chapter;
import quizserver.Store.Course;
import quizserver.Store.CoursePackage;
import quizserver.Store.Note;
import quizserver.Store.Question;
import quizserver.Store.Token;
import quizserver.Store.User;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class QuizServer {

    static final String HOST = "127.0.0.1";
    static final int PORT = 8091;

    private static final int OK = 0, REFUSED = 1, TOKEN_EXPIRED = 10000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern COURSE_CALL = Pattern.compile("/v1/(\\d+)/(.+)");
    private static final SecureRandom RANDOM = new SecureRandom();

    // expireTokens() may be called from another class loader than the one running the
    // server (Robolectric sandboxes), so its mark goes through a system property.
    private static final String EXPIRED_MARK = "quizserver.tokensExpiredAt";

    private static boolean started;

    private final Store store;

    private QuizServer(Store store) {
        this.store = store;
    }

    // ---- starting and stopping

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();   // the server's threads are daemons; keep the JVM up
    }

    /** For tests: starts the server once per JVM; a bound port counts as already running. */
    public static synchronized void startOnce() {
        if (started) return;
        try {
            start();
        } catch (BindException e) {
            started = true;   // started by another class loader (or process)
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Marks every access token issued so far as expired. */
    public static void expireTokens() {
        System.setProperty(EXPIRED_MARK, Long.toString(System.nanoTime()));
    }

    private static synchronized void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        Path data = Path.of(System.getProperty("quizserver.data", "stubs/quizserver/data.json"));
        QuizServer quiz;
        try {
            quiz = new QuizServer(new Store(data));
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw e;
        }
        server.createContext("/", quiz::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "quizserver");
            t.setDaemon(true);
            return t;
        }));
        // HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(server::start, "quizserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
        System.out.println("quizserver listening on http://" + HOST + ":" + PORT + " (data " + data + ")");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] image;
                synchronized (store) {
                    image = store.images.get(path.substring("/img/".length()));
                }
                if (image == null) send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(UTF_8));
                else send(ex, 200, "image/png", image);
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                Params p = Params.of(ex);
                JsonElement data;
                synchronized (store) {
                    data = route(path, p);
                }
                envelope.addProperty("Code", OK);
                envelope.add("Data", data);
            } catch (Refusal r) {
                envelope.addProperty("Code", r.code);
                envelope.addProperty("Message", r.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                envelope.addProperty("Code", REFUSED);
                envelope.addProperty("Message", "服务器内部错误");
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonElement route(String path, Params p) {
        switch (path) {
            case "/oauth2/access_token": return accessToken(p);
            case "/oauth2/renewal": return renewal(p);
            case "/android_version": return obj("VersionCode", store.latestVersionCode, "VersionName", store.latestVersionName);
            case "/v1/user/register": return register(p);
            case "/v1/user/me": return userJson(user(p));
            case "/v1/course/list": return courseList(p);
            case "/v1/coursepackage/get": return coursePackage(p);
            case "/v1/course/join": return join(user(p), p);
            case "/v1/course/hasjoined": return hasJoined(user(p), p);
            default: break;
        }
        Matcher m = COURSE_CALL.matcher(path);
        if (!m.matches()) throw refuse("接口不存在：" + path);
        User u = user(p);
        Course c = store.courses.get(Integer.parseInt(m.group(1)));
        if (c == null) throw refuse("课程不存在");
        switch (m.group(2)) {
            case "course/module/list": return modules(c);
            case "usercatalog/list": return catalogs(u, c, p);
            case "usercatalog/questiontype/list": return catalogStat(u, c, p);
            case "usercatalog/question/list": return catalogQuestions(u, c, p);
            case "mark/list": return markList(u, c, p);
            case "question/list": return questions(c, p);
            case "answer/save": return saveAnswer(u, c, p);
            case "answer/list": return answers(u, c, p);
            case "mark/save": return saveMark(u, c, p);
            case "mark/remove": return removeMarks(u, c, p);
            case "mark/result": return markResults(u, p);
            case "mark/catalogstat/list": return markStats(u, c);
            case "note/save": return saveNote(u, c, p);
            case "note/list": return myNotes(u, c, p);
            case "note/other/list": return otherNotes(u, c, p);
            case "note/digg": return digg(u, c, p);
            case "feedback/save": return saveFeedback(u, p);
            default: throw refuse("接口不存在：" + path);
        }
    }

    // ---- users and tokens

    private JsonElement accessToken(Params p) {
        User u = store.users.values().stream()
                .filter(x -> x.userName.equals(p.get("username"))).findFirst().orElse(null);
        if (!"password".equals(p.get("grant_type")) || u == null || !u.password.equals(p.get("password"))) {
            throw refuse("用户名或密码错误");
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String token = hex(bytes);
        store.tokens.put(token, new Token(u.id, System.nanoTime()));
        return obj("access_token", token, "expires_in", store.tokenLifetimeSeconds);
    }

    private JsonElement renewal(Params p) {
        Token t = store.tokens.get(p.get("accessToken"));
        if (t != null) t.since = System.nanoTime();
        return obj("Result", t != null);
    }

    /** The user of the request's access token. */
    private User user(Params p) {
        Token t = store.tokens.get(p.get("accessToken"));
        if (t == null) throw refuse("请先登录");
        long age = System.nanoTime() - t.since;
        if (t.since <= Long.getLong(EXPIRED_MARK, Long.MIN_VALUE) || age >= store.tokenLifetimeSeconds * 1_000_000_000L) {
            throw new Refusal(TOKEN_EXPIRED, "访问令牌已过期");
        }
        return store.users.get(t.userId);
    }

    private JsonElement register(Params p) {
        String name = p.get("userName", ""), password = p.get("password", ""), nick = p.get("nickName", "");
        if (!md5(name + password + p.get("platCode", "")).equals(p.get("signName"))) throw refuse("签名错误");
        if (name.isBlank()) throw refuse("用户名不能为空");
        if (password.isEmpty()) throw refuse("密码不能为空");
        if (nick.isBlank()) throw refuse("昵称不能为空");
        if (store.users.values().stream().anyMatch(x -> x.userName.equalsIgnoreCase(name))) throw refuse("该用户名已被注册");
        User u = new User();
        u.id = store.nextUserId++;
        u.userName = name;
        u.password = password;
        u.nickName = nick;
        store.users.put(u.id, u);
        return userJson(u);
    }

    private static JsonObject userJson(User u) {
        return obj("UserId", u.id, "UserName", u.userName, "NickName", u.nickName);
    }

    // ---- courses

    private JsonElement courseList(Params p) {
        JsonArray out = new JsonArray();
        for (int id : new LinkedHashSet<>(p.ints("courseIds"))) {
            Course c = store.courses.get(id);
            if (c != null) out.add(courseJson(c));
        }
        return out;
    }

    private JsonElement coursePackage(Params p) {
        CoursePackage pkg = store.packages.get(p.integer("coursePackageId"));
        if (pkg == null) throw refuse("课程包不存在");
        JsonArray courses = new JsonArray();
        for (int id : pkg.courseIds) courses.add(courseJson(store.courses.get(id)));
        return obj("id", pkg.id, "Title", pkg.title, "Courses", courses, "CreateTime", date(pkg.time));
    }

    private static JsonObject courseJson(Course c) {
        return obj("Id", c.id, "Title", c.title, "Description", c.description, "Price", c.price,
                "OrganId", c.organId, "OrganTitle", c.organTitle, "NeedAudit", c.needAudit);
    }

    private JsonElement join(User u, Params p) {
        JsonArray out = new JsonArray();
        for (int id : p.ints("courseIds")) {
            Course c = store.courses.get(id);
            int status;
            if (c == null) status = 1;
            else if (store.joined(u, c) || !c.needAudit || c.approvedUserIds.contains(u.id)) {
                u.joinedCourseIds.add(c.id);
                status = 3;
            } else status = 2;   // waits for an audit that never comes
            out.add(obj("CourseId", id, "JoinStatus", status));
        }
        return out;
    }

    private JsonElement hasJoined(User u, Params p) {
        JsonArray out = new JsonArray();
        for (int id : p.ints("courseIds")) {
            Course c = store.courses.get(id);
            out.add(obj("CourseId", id, "JoinStatus", c != null && store.joined(u, c) ? 3 : 1));
        }
        return out;
    }

    /** A course's modules; the practice module (Type 0) holds the banks and comes second. */
    private static JsonElement modules(Course c) {
        JsonArray banks = new JsonArray();
        for (Bank b : c.banks) banks.add(obj("Id", b.id, "Title", b.title));
        JsonArray out = new JsonArray();
        out.add(obj("Type", 1, "Title", "课程资料", "Banks", new JsonArray()));
        out.add(obj("Type", 0, "Title", "题库练习", "Banks", banks));
        return out;
    }

    // ---- chapters and their counts

    private Chapter chapter(Course c, int catalogId) {
        Chapter ch = store.chapters.get(catalogId);
        return ch != null && ch.bank.course == c ? ch : null;
    }

    /**
     * What a request's catalogId names: that chapter or, for 0, its bank (bankId), or the whole
     * course when no bankId is given, as a chapter whose children are the roots. Null if not found.
     */
    private Chapter scope(Course c, Params p) {
        int catalogId = p.integer("catalogId");
        if (catalogId != 0) return chapter(c, catalogId);
        Integer bankId = p.get("bankId") == null ? null : p.integer("bankId");
        Chapter whole = new Chapter();
        for (Bank b : c.banks) {
            if (bankId != null && b.id != bankId) continue;
            whole.title = bankId == null ? c.title : b.title;
            whole.children.addAll(b.chapters);
        }
        return whole.title == null ? null : whole;
    }

    private JsonElement catalogs(User u, Course c, Params p) {
        Chapter scope = scope(c, p);
        List<Chapter> list = scope == null ? List.of() : scope.children;
        JsonArray out = new JsonArray();
        for (Chapter ch : list) out.add(counts(u, ch.id, ch.title, !ch.children.isEmpty(), Store.beneath(ch)));
        return out;
    }

    private JsonElement catalogStat(User u, Course c, Params p) {
        Chapter ch = scope(c, p);
        if (ch == null) throw refuse(p.integer("catalogId") == 0 ? "题库不存在" : "章节不存在");
        return counts(u, ch.id, ch.title, !ch.children.isEmpty(), Store.beneath(ch));
    }

    /** TC all, DC answered, OC objective, DOC answered objective, DOCC/DSCC last answer right. */
    private JsonObject counts(User u, int id, String title, boolean hasChildren, List<Question> qs) {
        int tc = 0, dc = 0, oc = 0, doc = 0, docc = 0, dscc = 0;
        for (Question q : qs) {
            Answer a = store.answer(u, q);
            boolean objective = q.type != Store.BRIEF;
            tc++;
            if (objective) oc++;
            if (a == null) continue;
            dc++;
            if (objective) doc++;
            if (objective && a.right) docc++;
            if (!objective && a.right) dscc++;
        }
        return obj("Id", id, "Title", title, "HasChildren", hasChildren,
                "TC", tc, "DC", dc, "OC", oc, "DOC", doc, "DOCC", docc, "DSCC", dscc);
    }

    private JsonElement catalogQuestions(User u, Course c, Params p) {
        int mode = p.integer("resultMode", 0);
        Chapter ch = scope(c, p);
        List<Question> scope = ch == null ? List.of() : Store.beneath(ch);
        List<Integer> ids = new ArrayList<>();
        for (Question q : scope) {
            Answer a = store.answer(u, q);
            boolean keep = switch (mode) {
                case 0 -> true;
                case 1 -> a == null;
                case 2 -> a != null;
                case 3 -> a != null && a.right;
                case 4 -> a != null && !a.right;
                default -> throw refuse("resultMode 无效：" + mode);
            };
            if (keep) ids.add(q.id);
        }
        return obj("QuestionIds", limit(ids, p.integer("count", -1)));
    }

    // ---- questions and answers

    private Question question(Course c, int id) {
        Question q = store.questions.get(id);
        return q != null && q.course == c ? q : null;
    }

    private JsonElement questions(Course c, Params p) {
        JsonArray out = new JsonArray();
        for (int id : p.ints("questionIds")) {
            Question q = question(c, id);
            if (q != null) out.add(questionJson(q));
        }
        return out;
    }

    private static JsonObject questionJson(Question q) {
        boolean group = q.type == Store.GROUP;
        JsonArray subs = new JsonArray();
        for (Question s : q.subs) {
            subs.add(obj("Body", s.body, "Explanation", s.explanation, "Answer", s.answer,
                    "Options", s.options, "BaseQuestionType", s.type));
        }
        return obj("Id", q.id, "BaseQuestionType", q.type, "ComplexBody", group ? q.body : "",
                "ComplexExplanation", group ? q.explanation : "", "SubQuestions", subs);
    }

    private JsonElement saveAnswer(User u, Course c, Params p) {
        Question q = question(c, p.integer("questionId"));
        if (q == null) throw refuse("试题不存在");
        List<String> given = p.all("answers");
        if (given.size() != q.subs.size()) {
            throw refuse("答案数量不正确：应为 " + q.subs.size() + " 个，收到 " + given.size() + " 个");
        }
        Answer a = new Answer();
        a.userId = u.id;
        a.questionId = q.id;
        a.costSeconds = Math.max(0, p.integer("costSeconds", 0));
        a.answers = new ArrayList<>(given);
        a.time = System.currentTimeMillis();
        Store.grade(q, a);
        store.answers.computeIfAbsent(u.id, k -> new HashMap<>()).put(q.id, a);   // only the last one counts
        return obj("Result", a.results);
    }

    private JsonElement answers(User u, Course c, Params p) {
        JsonArray out = new JsonArray();
        for (int id : p.ints("questionIds")) {
            Question q = question(c, id);
            Answer a = q == null ? null : store.answer(u, q);
            if (a == null) continue;
            JsonArray subs = new JsonArray();
            for (int i = 0; i < a.answers.size(); i++) subs.add(obj("Answer", a.answers.get(i), "Result", a.results.get(i)));
            out.add(obj("QuestionId", q.id, "Result", a.right ? Store.RIGHT : Store.WRONG,
                    "CostSeconds", a.costSeconds, "AnswerTime", date(a.time), "Answers", subs));
        }
        return out;
    }

    // ---- marks

    private JsonElement markList(User u, Course c, Params p) {
        Chapter ch = scope(c, p);
        List<Question> scope = ch == null ? List.of() : Store.beneath(ch);
        Set<Integer> marked = store.marks(u);
        List<Integer> ids = new ArrayList<>();
        for (Question q : scope) if (marked.contains(q.id)) ids.add(q.id);
        return obj("QuestionIds", limit(ids, p.integer("count", -1)));
    }

    private JsonElement saveMark(User u, Course c, Params p) {
        Question q = question(c, p.integer("questionId"));
        if (q != null) store.marks(u).add(q.id);
        return obj("Result", q != null ? 1 : 0);
    }

    /** Result 0 when none of the given questions of this course was marked. */
    private JsonElement removeMarks(User u, Course c, Params p) {
        boolean removed = false;
        for (int id : p.ints("questionIds")) removed |= question(c, id) != null && store.marks(u).remove(id);
        return obj("Result", removed ? 1 : 0);
    }

    /** Result 0 means marked, -1 not marked. */
    private JsonElement markResults(User u, Params p) {
        JsonArray out = new JsonArray();
        for (int id : p.ints("questionIds")) out.add(obj("QuestionId", id, "Result", store.marks(u).contains(id) ? 0 : -1));
        return out;
    }

    private JsonElement markStats(User u, Course c) {
        Set<Integer> marked = store.marks(u);
        JsonArray out = new JsonArray();
        for (Bank b : c.banks) {
            for (Chapter root : b.chapters) {
                long n = Store.beneath(root).stream().filter(q -> marked.contains(q.id)).count();
                if (n > 0) out.add(obj("CatalogId", root.id, "CatalogTitle", root.title, "TotalCount", n));
            }
        }
        return out;
    }

    // ---- notes and feedback

    private JsonElement saveNote(User u, Course c, Params p) {
        Question q = question(c, p.integer("questionId"));
        if (q == null) throw refuse("试题不存在");
        String content = p.get("content", "").trim();
        if (content.isEmpty()) throw refuse("笔记内容不能为空");
        Note n = store.note(u.id, q.id);
        if (n == null) {
            n = new Note();
            n.id = store.nextNoteId++;
            n.userId = u.id;
            n.questionId = q.id;
            store.notes.add(n);
        }
        n.content = content;
        n.time = System.currentTimeMillis();
        return obj("Result", 1);
    }

    private static final Comparator<Note> NEWEST_FIRST =
            Comparator.<Note>comparingLong(n -> n.time).thenComparingInt(n -> n.id).reversed();

    private JsonElement myNotes(User u, Course c, Params p) {
        List<Note> mine = new ArrayList<>();
        if (p.get("questionId") != null) {
            Note n = store.note(u.id, p.integer("questionId"));
            if (n != null && question(c, n.questionId) != null) mine.add(n);
        } else {
            for (Note n : store.notes) if (n.userId == u.id && question(c, n.questionId) != null) mine.add(n);
            mine.sort(NEWEST_FIRST);
            int size = Math.max(1, p.integer("pageSize", 20)), from = Math.max(0, p.integer("pageIndex", 0)) * size;
            mine = mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
        }
        return notesJson(mine);
    }

    private JsonElement otherNotes(User u, Course c, Params p) {
        int questionId = p.integer("questionId");
        List<Note> others = new ArrayList<>();
        for (Note n : store.notes) if (n.questionId == questionId && n.userId != u.id) others.add(n);
        if (question(c, questionId) == null) others.clear();
        others.sort(Comparator.<Note>comparingInt(n -> n.diggCount).reversed().thenComparing(NEWEST_FIRST));
        return notesJson(limit(others, p.integer("count", -1)));
    }

    private JsonArray notesJson(List<Note> notes) {
        JsonArray out = new JsonArray();
        for (Note n : notes) {
            out.add(obj("Id", n.id, "UserId", n.userId, "NickName", store.users.get(n.userId).nickName,
                    "QuestionId", n.questionId, "Content", n.content, "DiggCount", n.diggCount, "CreateTime", date(n.time)));
        }
        return out;
    }

    /** 1 no such note, 2 already digged by this user, 3 counted. */
    private JsonElement digg(User u, Course c, Params p) {
        int questionId = p.integer("questionId");
        Note n = question(c, questionId) == null ? null : store.note(p.integer("noteUserId"), questionId);
        int result;
        if (n == null) result = 1;
        else if (!n.diggers.add(u.id)) result = 2;
        else {
            n.diggCount++;
            result = 3;
        }
        return obj("Result", result);
    }

    private JsonElement saveFeedback(User u, Params p) {
        String content = p.get("content", "").trim();
        if (content.isEmpty()) throw refuse("反馈内容不能为空");
        store.feedback.add(new String[] {String.valueOf(u.id), content, p.get("contact", "")});
        return obj("Result", 1);
    }

    // ---- little helpers

    /** A JSON object from key/value pairs. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static String date(long millis) {
        return "/Date(" + millis + "+0800)/";
    }

    /** At most count items; count -1 means all. */
    private static <T> List<T> limit(List<T> list, int count) {
        return count < 0 || count >= list.size() ? list : list.subList(0, count);
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Refusal refuse(String message) {
        return new Refusal(REFUSED, message);
    }

    /** An answer with a non-zero Code. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /** Request parameters from the query string and a form body; a key may repeat. */
    private static final class Params {
        private final Map<String, List<String>> values = new HashMap<>();

        static Params of(HttpExchange ex) throws IOException {
            Params p = new Params();
            p.parse(ex.getRequestURI().getRawQuery());
            p.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            return p;
        }

        private void parse(String s) {
            if (s == null || s.isBlank()) return;
            for (String pair : s.trim().split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, UTF_8);
        }

        List<String> all(String key) {
            return values.getOrDefault(key, List.of());
        }

        String get(String key) {
            List<String> list = all(key);
            return list.isEmpty() ? null : list.get(0);
        }

        String get(String key, String fallback) {
            String v = get(key);
            return v == null ? fallback : v;
        }

        int integer(String key) {
            String v = get(key);
            if (v == null || v.isBlank()) throw refuse("缺少参数 " + key);
            return parseInt(key, v);
        }

        int integer(String key, int fallback) {
            String v = get(key);
            return v == null || v.isBlank() ? fallback : parseInt(key, v);
        }

        /** Every value of a repeated key; a value may also be a comma separated list. */
        List<Integer> ints(String key) {
            List<Integer> out = new ArrayList<>();
            for (String v : all(key)) {
                for (String part : v.split(",")) if (!part.isBlank()) out.add(parseInt(key, part));
            }
            return out;
        }

        private static int parseInt(String key, String v) {
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw refuse("参数 " + key + " 不是整数：" + v);
            }
        }
    }
}
