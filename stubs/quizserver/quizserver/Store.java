/*
 * Store: the in-memory state of the stand-in quiz server (QuizServer), which stands in for the
 * quiz server the app talks to and that cannot be had here; seeded from stubs/quizserver/data.json.
 */
package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The quiz server's state: the seed read from data.json plus what users did since.
 * Not thread safe; the server holds the store's lock while it answers a request.
 */
final class Store {

    // ---- model; field names follow data.json, transient fields are filled in on load

    static final class User {
        int id;
        String userName, password, nickName;
        Set<Integer> joinedCourseIds = new LinkedHashSet<>();
    }

    static final class Course {
        int id;
        String title, description, organTitle;
        JsonElement price;   // passed through as written (0, 198, 9.9)
        int organId;
        boolean needAudit;
        Set<Integer> approvedUserIds = new HashSet<>();
        List<Bank> banks = new ArrayList<>();
    }

    static final class Bank {
        int id;
        String title;
        List<Chapter> chapters = new ArrayList<>();   // root chapters
        transient Course course;
    }

    static final class Chapter {
        int id;
        String title;
        List<Chapter> children = new ArrayList<>();
        transient Bank bank;
        transient List<Question> questions = new ArrayList<>();   // ordered by id
    }

    static final class CoursePackage {
        int id;
        String title, createTime;
        List<Integer> courseIds = new ArrayList<>();
        transient long time;
    }

    /** A question; a group (type 50) has its own subs, any other is its own single sub. */
    static final class Question {
        int id, chapterId, type;
        String body, explanation, answer;
        List<String> options = new ArrayList<>();
        List<Question> subs = new ArrayList<>();
        transient Chapter chapter;
        transient Course course;
    }

    /** The last answer of a user to a question. */
    static final class Answer {
        int userId, questionId, costSeconds;
        List<String> answers = new ArrayList<>();
        String answerTime;
        transient long time;
        transient List<Integer> results;   // per sub: RIGHT or WRONG
        transient boolean right;
    }

    static final class Note {
        int id, userId, questionId, diggCount;
        String content, createTime;
        transient long time;
        transient Set<Integer> diggers = new HashSet<>();
    }

    static final class Token {
        final int userId;
        long since;   // System.nanoTime() of issue or last renewal

        Token(int userId, long since) {
            this.userId = userId;
            this.since = since;
        }
    }

    /** The shape of data.json. */
    private static final class Seed {
        int tokenLifetimeSeconds, latestVersionCode;
        String latestVersionName;
        List<User> users = new ArrayList<>();
        List<Course> courses = new ArrayList<>();
        List<CoursePackage> packages = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        List<Answer> answers = new ArrayList<>();
        List<Note> notes = new ArrayList<>();
        Map<Integer, List<Integer>> marks = new HashMap<>();
        Map<String, String> images = new HashMap<>();
    }

    static final int SINGLE = 10, MULTIPLE = 15, INDEFINITE = 18, BRIEF = 25, TRUE_FALSE = 30, GROUP = 50;
    static final int RIGHT = 1, WRONG = 2;

    final int tokenLifetimeSeconds, latestVersionCode;
    final String latestVersionName;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Course> courses = new LinkedHashMap<>();
    final Map<Integer, CoursePackage> packages = new LinkedHashMap<>();
    final Map<Integer, Chapter> chapters = new HashMap<>();
    final Map<Integer, Question> questions = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();

    final Map<String, Token> tokens = new HashMap<>();
    final Map<Integer, Map<Integer, Answer>> answers = new HashMap<>();   // user -> question -> last answer
    final Map<Integer, Set<Integer>> marks = new HashMap<>();             // user -> marked question ids
    final List<Note> notes = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();                    // {userId, content, contact}
    int nextUserId, nextNoteId;

    Store(Path file) throws IOException {
        Seed seed;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        tokenLifetimeSeconds = seed.tokenLifetimeSeconds;
        latestVersionCode = seed.latestVersionCode;
        latestVersionName = seed.latestVersionName;

        for (User u : seed.users) users.put(u.id, u);
        for (Course c : seed.courses) {
            courses.put(c.id, c);
            for (Bank b : c.banks) {
                b.course = c;
                for (Chapter ch : b.chapters) link(ch, b);
            }
        }
        for (CoursePackage p : seed.packages) {
            p.time = millis(p.createTime);
            packages.put(p.id, p);
        }
        for (Question q : seed.questions) {
            q.chapter = chapters.get(q.chapterId);
            q.course = q.chapter.bank.course;
            if (q.type != GROUP) q.subs = List.of(q);
            questions.put(q.id, q);
            q.chapter.questions.add(q);
        }
        for (Chapter ch : chapters.values()) ch.questions.sort(Comparator.comparingInt(q -> q.id));

        for (Answer a : seed.answers) {
            Question q = questions.get(a.questionId);
            grade(q, a);
            a.time = millis(a.answerTime);
            answers.computeIfAbsent(a.userId, k -> new HashMap<>()).put(a.questionId, a);
        }
        for (Note n : seed.notes) {
            n.time = millis(n.createTime);
            notes.add(n);
        }
        seed.marks.forEach((user, ids) -> marks.put(user, new LinkedHashSet<>(ids)));
        seed.images.forEach((name, b64) -> images.put(name, Base64.getDecoder().decode(b64)));

        nextUserId = users.keySet().stream().mapToInt(i -> i).max().orElse(1000) + 1;
        nextNoteId = notes.stream().mapToInt(n -> n.id).max().orElse(0) + 1;
    }

    private void link(Chapter ch, Bank bank) {
        ch.bank = bank;
        chapters.put(ch.id, ch);
        for (Chapter child : ch.children) link(child, bank);
    }

    private static long millis(String isoTime) {
        return OffsetDateTime.parse(isoTime).toInstant().toEpochMilli();
    }

    // ---- trees

    /** Questions beneath a chapter in tree order: its own (by id), then each child's. */
    static List<Question> beneath(Chapter ch) {
        List<Question> out = new ArrayList<>();
        collect(ch, out);
        return out;
    }

    private static void collect(Chapter ch, List<Question> out) {
        out.addAll(ch.questions);
        for (Chapter child : ch.children) collect(child, out);
    }

    // ---- what users did

    Answer answer(User u, Question q) {
        return answers.getOrDefault(u.id, Map.of()).get(q.id);
    }

    Set<Integer> marks(User u) {
        return marks.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    Note note(int userId, int questionId) {
        for (Note n : notes) if (n.userId == userId && n.questionId == questionId) return n;
        return null;
    }

    boolean joined(User u, Course c) {
        return u.joinedCourseIds.contains(c.id);
    }

    /** Grades a.answers (one per sub) against q and fills in a.results and a.right. */
    static void grade(Question q, Answer a) {
        a.results = new ArrayList<>();
        for (int i = 0; i < q.subs.size(); i++) {
            Question s = q.subs.get(i);
            String given = a.answers.get(i) == null ? "" : a.answers.get(i).trim();
            boolean right = switch (s.type) {
                case SINGLE -> given.equalsIgnoreCase(s.answer);
                case MULTIPLE, INDEFINITE -> !given.isEmpty() && letters(given).equals(letters(s.answer));
                case TRUE_FALSE -> given.equals(s.answer);
                case BRIEF -> given.equals("1");   // the user grades himself: 1 right, 2 wrong
                default -> false;
            };
            a.results.add(right ? RIGHT : WRONG);
        }
        a.right = !a.results.contains(WRONG);
    }

    private static Set<Character> letters(String s) {
        Set<Character> set = new TreeSet<>();
        for (char c : s.toUpperCase().toCharArray()) if (c >= 'A' && c <= 'Z') set.add(c);
        return set;
    }
}
