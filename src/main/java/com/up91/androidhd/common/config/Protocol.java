/*
 * String constants shared by request-building code: form field names, header names and endpoint
 * paths. Paths containing %d are format templates that take one integer. For example,
 * String.format(GET_QUESTION_LIST, 5) gives "/5/question/list". Several field constants share the
 * same value, so the name tells the intent while the value is what goes on the wire.
 */
package com.up91.androidhd.common.config;

/**
 * @Description: Protocol 协议
 *
 */
public class Protocol {

    /**
     * Only compile-time constants are declared here, so they are read as Protocol.Fields.NAME with
     * no instance needed.
     */
    public final class Fields {
        public static final String COURSE_ID = "courseIds";
        public static final String BANK_ID = "bankId";
        /**
         * FAVOR_COUNT, QUESTION_COUNT and NOTE_COUNT all hold "count". FEEDBACK_CONTENT and
         * NOTE_CONTENT both hold "content".
         */
        public static final String FAVOR_COUNT = "count";
        public static final String ACCESS_TOKEN = "accessToken";
        public static final String USER_NAME = "userName";
        public static final String PLAT_CODE = "platCode";

        /**
         * Header keys differ from body fields with similar names. Here COURSE_ID is "CourseId",
         * while the body field is "courseIds". Here PLAT_CODE is "Platcode", while the body field
         * is "platCode".
         */
        public final class Header {

            public static final String ACTION = "Action";
            public static final String COURSE_ID = "CourseId";
            public static final String VALUE = "value";
            public static final String PLAT_CODE = "Platcode";
            public static final String VERSION_CODE = "VersionCode";
            public static final String CHANNEL = "Channel";
            /**
             * The key string does not match the constant's name. Refer to the constant rather than
             * retyping the string.
             */
            public static final String CATEGORY = "Catalory";
            public static final String TAG = "Tag";
            public static final String IMEI = "Imei";
            public static final String OS_VERSION = "OsVersion";
            public static final String NET_TYPE = "NetType";
            public static final String APN_TYPE = "ApnType";
            public static final String APP_ID = "AppId";

        }

        public static final String CATALOG_ID = "catalogId";
        public static final String PAGE_INDEX = "pageIndex";
        public static final String PAGE_SIZE = "pageSize";
        public static final String QUESTION_IDS = "questionIds";
        /**
         * grant_type, client_id, client_secret, username and password are the standard OAuth 2.0
         * token request parameter names.
         */
        public static final String GRANT_TYPE = "grant_type";
        public static final String CLIENT_ID = "client_id";
        public static final String CLIENT_SECRET = "client_secret";
        public static final String OAUTH_USER_NAME = "username";
        public static final String OAUTH_PASSWORD = "password";
        public static final String QUESTION_ID = "questionId";
        public static final String ANSWERS = "answers";
        public static final String COST_SECONDS = "costSeconds";
        public static final String QUESTION_RESULT_MODE = "resultMode";
        public static final String FEEDBACK_CONTACT = "contact";
        public static final String FEEDBACK_CONTENT = "content";
        public static final String NOTE_CONTENT = "content";
        public static final String NOTE_USER_ID = "noteUserId";
        public static final String QUESTION_COUNT = "count";
        public static final String NICK_NAME = "nickName";
        public static final String SIGN_NAME = "signName";
        public static final String PACKAGE_ID = "coursePackageId";
        public static final String NOTE_COUNT = "count";
    }


    public class Commands {
        /**
         * The oauth2, user, course and coursepackage paths have no placeholder and are used
         * unformatted.
         */
        public static final String GET_ACCESS_TOKEN = "/oauth2/access_token";
        public static final String RENEW_ACCESS_TOKEN = "/oauth2/renewal";

        public static final String REGISTER = "/user/register";
        public static final String GET_USER_INFO = "/user/me";

        public static final String GET_COURSE_LIST = "/course/list";
        public static final String JOIN_COURSE = "/course/join";
        public static final String HAS_JOINED = "/course/hasjoined";

        public static final String GET_COURSEPACKAGE = "/coursepackage/get";

        /**
         * From here on, each path starts with a %d segment that must be filled by String.format
         * before use.
         */
        public static final String GET_BANK_TYPE = "/%d/course/module/list";

        public static final String GET_CATALOG_LIST = "/%d/usercatalog/list";
        public static final String GET_CATALOG_STATISTICS = "/%d/usercatalog/questiontype/list";
        public static final String GET_FAVOR_STATISTICS = "/%d/mark/catalogstat/list";

        public static final String GET_QUESTION_IDS = "/%d/usercatalog/question/list";
        public static final String GET_FAVOR_QUESTION_ID_BY_CATALOG = "/%d/mark/list";

        public static final String GET_QUESTION_LIST = "/%d/question/list";

        public static final String GET_ANSWERS = "/%d/answer/list";
        public static final String SUBMIT_ANSWER = "/%d/answer/save";

        public static final String FAVOR = "/%d/mark/save";
        public static final String FAVOR_BATCH = "/%d/mark/savebatch";
        public static final String DISFAVOR_BATCH = "/%d/mark/remove";
        public static final String GET_FAVOR_STATE_BATCH = "/%d/mark/result";

        public static final String SUBMIT_MY_NOTE = "/%d/note/save";
        public static final String LIST_MY_NOTE = "/%d/note/list";
        public static final String LIST_OTHERS_NOTE = "/%d/note/other/list";
        public static final String DIGG_OTHERS_NOTE = "/%d/note/digg";

        public static final String FEEDBACK = "/%d/feedback/save";
    }

}
