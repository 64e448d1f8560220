/*
 * Reads and replaces the security questions stored per language in IMS_SECURITY_QUESTIONS, joined
 * with IMS_LANGUAGES for the language name, country and variant. It also counts enrolled
 * principals in IMS_PRINCIPAL_DATA and reads a registration minimum from IMS_AUTHN_QUES_POLICY.
 * Each method takes its own connection from the inherited getConnection, runs one prepared
 * statement and releases result set, statement and connection in a finally block. Each
 * SQLException is traced, logged under a system action key and rethrown as
 * UnexpectedDataStoreException. updateSecurityQuestions is the public write path: for each
 * language it checks that the language exists, deletes its questions, inserts the new ones and
 * reads them back, and each step takes a separate connection.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Language;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.dal.SecurityQuestionsAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class implements data access methods for Security Questions
 * management
 */
public class SecurityQuestionsAccessSQL extends GenericAccessSQL implements
        SecurityQuestionsAccess {

    /**
     * Shared by every method here; error details go to it only when the ERROR level is enabled,
     * while logUnexpectedSQLException and the rethrow happen regardless.
     */
    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(SecurityQuestionsAccessSQL.class);

    /**
     * The ORDER BY on LANGUAGE_ID is what listAllSecurityQuestions depends on: it starts a new
     * entry whenever the language id differs from the previous row, so unordered rows would split
     * one language into several entries.
     */
    final static String SELECT_SEC_QUESTIONS = "SELECT IMS_SECURITY_QUESTIONS.LANGUAGE_ID,"
            + "IMS_SECURITY_QUESTIONS.SECURITY_QUESTION,"
            + "IMS_LANGUAGES.LANGUAGE_NAME,IMS_LANGUAGES.COUNTRY,IMS_LANGUAGES.VARIANT "
            + "FROM IMS_SECURITY_QUESTIONS,IMS_LANGUAGES "
            + "WHERE IMS_LANGUAGES.LANGUAGE_ID=IMS_SECURITY_QUESTIONS.LANGUAGE_ID "
            + "ORDER BY IMS_SECURITY_QUESTIONS.LANGUAGE_ID";

    /**
     * Lists the security questions of all languages, one entry per language.
     * 
     * @param withUsersCount whether to also count the enrolled principals per language
     * @return SecurityQuestions
     * @throws UnexpectedDataStoreException
     */
    public SecurityQuestion[] listAllSecurityQuestions(boolean withUsersCount) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SecurityQuestion sec;
        ArrayList<SecurityQuestion> secList = new ArrayList<SecurityQuestion>();
        try {
            {
                conn = getConnection();
                stmt = conn.prepareStatement(SELECT_SEC_QUESTIONS);
                rs = stmt.executeQuery();
                ArrayList<String> questionsList = new ArrayList<String>();
                // Starts as null so the first row always counts as a new language and creates the
                // first entry.
                String langIdPrev = null;
                while (rs.next()) {
                    String langId = rs.getString(1);
                    // moved to new langauge
                    if (!langId.equals(langIdPrev)) {
                        // Clearing and reusing the list is enough because every row hands
                        // setQuestions a fresh array copy, so entries already built keep their own
                        // arrays.
                        questionsList.clear();
                        sec = new SecurityQuestion();
                        // The count runs as a separate query on another connection while this
                        // result set is still open; the language id is passed as the locale and is
                        // split on underscores there.
                        if (withUsersCount)
                            sec.setNumOfUsers(getNoOfPrincipalsEnrolled(langId));
                        secList.add(sec);
                    }
                    questionsList.add(rs.getString(2));
                    // sec is only assigned inside the branch above, so the current entry is
                    // re-read as the last one in the list; the language fields are rewritten on
                    // every row with the same values.
                    sec = secList.get(secList.size() - 1);
                    sec.setLanguageName(rs.getString(3));
                    sec.setCountry(rs.getString(4));
                    sec.setVariant(rs.getString(5));
                    sec.setLanguageId(langId);
                    // A new snapshot is stored on each row, and the last row of a language leaves
                    // the full set. Example: rows (en, Q1), (en, Q2), (fr, Q3) give en [Q1], then
                    // [Q1, Q2]; at fr the list is cleared and the new entry gets [Q3].
                    secList.get(secList.size() - 1).setQuestions(
                            questionsList
                                    .toArray(new String[questionsList.size()]));
                    langIdPrev = langId;
                }
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR,
                        "Error while fecthing security questions, "
                                + sqle.getMessage(), sqle);
            logUnexpectedSQLException(sqle,
                    SystemActionKey.READ_SECURITY_QUESTIONS_LIST);
            throw new UnexpectedDataStoreException(
                    "Error while fecthing security questions, "
                            + sqle.getMessage(), sqle);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        // With no joined rows the result is an empty array rather than null.
        return secList
                .toArray(new SecurityQuestion[secList.size()]);
    }

    /**
     * @param langId
     * @return SecurityQuestions object
     */
    public SecurityQuestion listSecurityQuestions(String langId) {
        Connection conn = null;
        PreparedStatement ps = null;
        SecurityQuestion question = new SecurityQuestion();
        ResultSet rs = null;
        try {
            String languageSQL;
            {
                conn = getConnection();
                // With a null langId the WHERE clause holds only the join, so questions of every
                // language are merged into one object whose language fields come from the last row
                // read.
                languageSQL = langId == null ? " " : " IMS_SECURITY_QUESTIONS.LANGUAGE_ID=? AND ";
                ps = conn
                        .prepareStatement("SELECT IMS_SECURITY_QUESTIONS.LANGUAGE_ID,"
                                + "IMS_SECURITY_QUESTIONS.SECURITY_QUESTION,"
                                + "IMS_LANGUAGES.LANGUAGE_NAME,IMS_LANGUAGES.COUNTRY,"
                                + "IMS_LANGUAGES.VARIANT, IMS_SECURITY_QUESTIONS.SEC_QUESTION_ID "
                                + "FROM IMS_SECURITY_QUESTIONS,IMS_LANGUAGES "
                                + "WHERE " + languageSQL + "IMS_LANGUAGES.LANGUAGE_ID=IMS_SECURITY_QUESTIONS.LANGUAGE_ID");
                // The placeholder exists only when langId is given, so it is bound only then,
                // always at index 1.
                if (langId != null)
                    ps.setString(1, langId);
                rs = ps.executeQuery();
                ArrayList<String> questionsList = new ArrayList<String>();
                HashMap<String, String> questionsMap = new HashMap<String, String>();
                String ques = null;
                // If no row matches, the returned object keeps unset language fields and gets
                // empty question arrays.
                while (rs.next()) {
                    question.setLanguageId(rs.getString(1));
                    ques = rs.getString(2);
                    question.setLanguageName(rs.getString(3));
                    question.setCountry(rs.getString(4));
                    question.setVariant(rs.getString(5));
                    String id = rs.getString(6);
                    // Keyed by the row's SEC_QUESTION_ID, so two identical question texts stay
                    // separate; the list below keeps row order, while the map has no defined
                    // order.
                    questionsMap.put(id, ques);
                    questionsList.add(ques);
                }
                question.setQuestions(questionsList
                        .toArray(new String[questionsList.size()]));
                // Gives callers the question ids alongside the texts, which the plain string array
                // does not carry.
                question.setSecurityQuestions(NameValuePair
                        .fromMap(questionsMap));
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR,
                        "Error while fecthing security questions, "
                                + sqle.getMessage(), sqle);
            logUnexpectedSQLException(sqle,
                    SystemActionKey.READ_SECURITY_QUESTIONS_LIST, langId);
            throw new UnexpectedDataStoreException(
                    "Error while fecthing security questions, "
                            + sqle.getMessage(), sqle);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(conn);
        }
        return question;
    }

    /**
     * updateSecurityQuestions
     * 
     * @param securityQuestions
     * @throws UnexpectedDataStoreException
     * @throws com.rsa.common.InvalidArgumentException
     */
    public SecurityQuestion[] updateSecurityQuestions(
            SecurityQuestion[] securityQuestions)
            throws UnexpectedDataStoreException, InvalidArgumentException {
        // The result is parallel to the input: index i holds the stored state of the language at
        // index i. A null array fails here with a NullPointerException.
        SecurityQuestion[] secQuestions = new SecurityQuestion[securityQuestions.length];
        for (int i = 0; i < securityQuestions.length; i++) {
            boolean validLangId = languageExists(securityQuestions[i]
                    .getLanguageId());
            // Validation happens per element inside the loop, so languages earlier in the array
            // have already been replaced when a later invalid id throws.
            if (!validLangId) {
                throw new InvalidArgumentException("Invalid language id",
                        "SECURITY_QUESTIONS_INVALID_LANGUAGE",
                        new Object[] { securityQuestions[i].getLanguageId() });
            }

            // Deleting first makes this a replacement of the language's whole set rather than an
            // append; the read-back below returns the stored rows with their new ids.
            deleteSecurityQuestions(securityQuestions[i].getLanguageId());
            addSecurityQuestions(securityQuestions[i]);
            secQuestions[i] = listSecurityQuestions(securityQuestions[i]
                    .getLanguageId());
        }
        return secQuestions;
    }

    /**
     * Inserts the questions of the given language.
     * 
     * @param securityQuestion
     * @throws UnexpectedDataStoreException
     */
    private void addSecurityQuestions(SecurityQuestion securityQuestion) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            // The three values are bound positionally as a new GUID, the language id and the
            // question text, so they must follow the table's column order.
            ps = conn.prepareStatement("INSERT INTO IMS_SECURITY_QUESTIONS VALUES(?,?,?)");
            // One insert per question; an empty question array inserts nothing, which after the
            // preceding delete leaves the language with no questions.
            for (int i = 0; i < securityQuestion.getQuestions().length; i++) {
                // A fresh id per row keeps rows distinct even when the same text is given twice.
                ps.setString(1, new IMSGUID().getId());
                ps.setString(2, securityQuestion.getLanguageId());
                ps.setString(3, securityQuestion.getQuestions()[i]);
                ps.executeUpdate();
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR,
                        "Error while adding security questions, "
                                + sqle.getMessage(), sqle);
            logUnexpectedSQLException(sqle,
                    SystemActionKey.UPDATE_SECURITY_QUESTIONS_LIST,
                    securityQuestion.getLanguageId());
            throw new UnexpectedDataStoreException(
                    "Error while adding security questions, "
                            + sqle.getMessage(), sqle);
        } finally {
            releaseStatement(ps);
            releaseConnection(conn);
        }
    }

    /**
     * Deletes all questions of the given language.
     * 
     * @param langId
     * @throws UnexpectedDataStoreException
     */
    private void deleteSecurityQuestions(String langId) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            // Removes every row of the language; affecting zero rows is not treated as an error.
            ps = conn.prepareStatement("delete from IMS_SECURITY_QUESTIONS where LANGUAGE_ID=?");
            ps.setString(1, langId);
            ps.executeUpdate();
        } catch (SQLException sqe) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR,
                        "Error while deleting security questions, "
                                + sqe.getMessage(), sqe);
            logUnexpectedSQLException(sqe,
                    SystemActionKey.UPDATE_SECURITY_QUESTIONS_LIST, langId);
            throw new UnexpectedDataStoreException(
                    "Error while deleting security questions, "
                            + sqe.getMessage(), sqe);
        } finally {
            releaseStatement(ps);
            releaseConnection(conn);
        }
    }

    /**
     * Answers whether IMS_LANGUAGES has a row with this id; true is returned at the first matching
     * row, and the finally block still releases everything before returning.
     */
    private boolean languageExists(String langId) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            ps = conn
                    .prepareStatement("SELECT LANGUAGE_ID FROM IMS_LANGUAGES WHERE LANGUAGE_ID=?");
            ps.setString(1, langId);
            rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG
                        .log(Level.ERROR, "Data access exception, " + sqle.getMessage(), sqle);
            logUnexpectedSQLException(sqle,
                    SystemActionKey.READ_SECURITY_QUESTIONS_LIST);
            throw new UnexpectedDataStoreException(
                    "Error while fetching security questions language ids, "
                            + sqle.getMessage(), sqle);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(conn);
        }
        return false;
    }

    /**
     * Get the supported languages from IMS_LANGUAGES
     * 
     * @return
     * @throws UnexpectedDataStoreException
     */
    public Language[] getSupportedLanguages()
            throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement ps = null;
        ArrayList<Language> langList = new ArrayList<Language>();
        ResultSet rs = null;
        try {
            // Only languages that have at least one security question are returned, so a language
            // whose questions were all deleted no longer appears here. No ORDER BY is given, so
            // the order is whatever the database returns.
            String sql = "SELECT LANGUAGE_ID,LANGUAGE_NAME,COUNTRY,VARIANT FROM IMS_LANGUAGES WHERE LANGUAGE_ID in (select distinct(LANGUAGE_ID) from IMS_SECURITY_QUESTIONS)";
            conn = getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            Language lang;
            while (rs.next()) {
                lang = new Language();
                lang.setLanguageId(rs.getString(1));
                lang.setLanguageName(rs.getString(2));
                lang.setCountry(rs.getString(3));
                lang.setVariant(rs.getString(4));
                langList.add(lang);
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG
                        .log(Level.ERROR, "Data access exception, " + sqle.getMessage(), sqle);
            logUnexpectedSQLException(sqle,
                    SystemActionKey.READ_SECURITY_QUESTIONS_LIST);
            throw new UnexpectedDataStoreException(
                    "Error while fetching security questions, "
                            + sqle.getMessage(), sqle);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(conn);
        }
        return langList.toArray(new Language[langList.size()]);
    }

    /**
     * Counts the principals whose security question locale
     * (language_country_variant) matches the given one.
     * 
     * @param locale
     * @return
     * @throws UnexpectedDataStoreException
     */
    public long getNoOfPrincipalsEnrolled(String locale) throws UnexpectedDataStoreException {
        Connection conn = null;        
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The locale is split on underscores into up to three parts. Example: "en_US" gives
        // language "en", country "US" and variant null; "en" alone gives null country and variant.
        String language = (locale!=null)&&(locale.split("_").length>0)?locale.split("_")[0]:null;
        String country = (locale!=null)&&(locale.split("_").length>1)?locale.split("_")[1]:null;
        String variant = (locale!=null)&&(locale.split("_").length>2)?locale.split("_")[2]:null;
        long numOfUsers = 0;
        try {
            // A missing part is matched with IS NULL instead of a placeholder, because "= ?" bound
            // to null matches no row in SQL.
            String variantQuery = (variant==null)?" AND SECURITY_QUES_VARIANT IS NULL" : " AND SECURITY_QUES_VARIANT=?";
            String countryQuery = (country==null)?" AND SECURITY_QUES_COUNTRY IS NULL" : " AND SECURITY_QUES_COUNTRY=?";
            // For "en_US" this builds "... SECURITY_QUES_LANGUAGE=? AND SECURITY_QUES_COUNTRY=?
            // AND SECURITY_QUES_VARIANT IS NULL", with two placeholders.
            String sql = "SELECT COUNT(*) FROM IMS_PRINCIPAL_DATA WHERE SECURITY_QUES_LANGUAGE=?"+countryQuery+variantQuery;
            conn = getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1,language);
            // Parameters are bound by fixed index: country at 2 and variant at 3, which matches
            // the placeholders when country and variant are both present or only the variant is
            // missing.
            if (country!=null)
                ps.setString(2,country);
            if (variant!=null)
                ps.setString(3, variant);
            
            rs = ps.executeQuery();            
            // COUNT(*) yields exactly one row, so the loop assigns once; numOfUsers stays 0 only
            // if no row came back.
            while (rs.next()) {
                numOfUsers = rs.getLong(1);
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR,"Data access exception, "+sqle.getMessage(), sqle);        
            logUnexpectedSQLException(sqle,SystemActionKey.READ_SECURITY_QUESTIONS_LIST);
            throw new UnexpectedDataStoreException("Error while fetching security questions, "+sqle.getMessage(),sqle);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(conn);
        }
        return numOfUsers;
    }

    /**
     * Returns the largest number of answers required for registration across policies whose
     * SYSTEM_DEFAULT is not 1.
     */
    public int getMinimumQuestionsRequiredForRegisteration() {
        String sql = "select max(answers_required_registration) from IMS_AUTHN_QUES_POLICY where SYSTEM_DEFAULT != 1";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int numOfQuestionsReq = 0;        
        try {                               
            conn = getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();            
            while (rs.next()) {
                // When no policy matches, MAX yields SQL NULL and getInt turns it into 0, so the
                // method returns 0 in that case as well.
                numOfQuestionsReq = rs.getInt(1);
            }
        } catch (SQLException sqle) {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR,"Data access exception, "+sqle.getMessage(), sqle);        
            logUnexpectedSQLException(sqle,SystemActionKey.READ_AUTH_POLICY);
            throw new UnexpectedDataStoreException("Error while reading auth policy, "+sqle.getMessage(),sqle);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(conn);
        }
        return numOfQuestionsReq;
    }
}
