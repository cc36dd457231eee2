package jp.co.dradania.exconnect.setting.util;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * SQLを組み立てるクラス<br>
 */
public class SqlBuilder {

    /**
     * Fragments carry their own padding spaces so they can be concatenated directly.
     */
    public static final String EQUAL = " = ";
    public static final String HAVING = " HAVING ";
    public static final String LIMIT = " LIMIT ";
    public static final String COMMA = " , ";
    public static final String LEFT_BRACE = "( ";
    public static final String RIGHT_BRACE = " )";
    public static final String GROUP_BY = " GROUP BY ";
    public static final String AS = " AS ";
    public static final String MARK_QUESTION = " ? ";
    public static final String COUNT = " COUNT(*) ";
    public static final String UNION_ALL = " UNION ALL ";
    /**
     * hasKeyPutted only finds clauses that start right after NEW_LINE.
     */
    private static final String NEW_LINE = "\n";
    public static final String EMPTY = "";
    private static final String TAB = "    ";
    /**
     * Select lists of three or more columns break the line after every 3 columns.
     */
    private static final int SELECT_ITEMS_BY_ONE_ROW = 3;
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String SELECT = " SELECT ";
    public static final String DISTINCT = " DISTINCT ";
    public static final String SELECT_ALL = " * ";
    public static final String FROM = " FROM ";
    public static final String LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";
    public static final String ON = " ON ";
    public static final String WHERE = " WHERE ";
    public static final String WHERE_IN = " IN ";
    public static final String WHERE_NOT_IN = " NOT IN ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String ORDER_BY_DESC = " DESC ";
    public static final String DELETE = " DELETE FROM ";
    public static final String UNION = " UNION ";

    /**
     * The linker applies to every later WHERE condition until it is switched. Mixed AND/OR
     * conditions get no parentheses.
     */
    private String linkerForWhereClause = AND;
    private StringBuilder sql;

    /**
     * コンストラクタ
     */
    public SqlBuilder() {
        sql = new StringBuilder();
    }

    /**
     * SELECT *
     *
     * @return
     */
    public SqlBuilder selectAll() {
        return this.select(SELECT_ALL);
    }

    /**
     * SELECT COUNT(*)
     *
     * @return
     */
    public SqlBuilder selectCount() {
        return this.select(COUNT);
    }

    /**
     * SELECT colmuns
     *
     * @param columns
     * @return
     */
    public SqlBuilder select(String... columns) {
        buildSelect(columns, false);
        return this;
    }

    /**
     * SELECT DISTINCT colmuns
     *
     * @param columns
     * @return
     */
    public SqlBuilder selectDistinct(String... columns) {
        buildSelect(columns, true);
        return this;
    }

    /**
     * Zero columns select "*", one or two stay on one line. For example, a,b,c,d,e gives " SELECT
     * \n    a , b , c , \n    d , e\n".
     */
    private void buildSelect(String[] columns, boolean flag) {
        String joinString;
        if (columns.length == 0) {
            joinString = SELECT_ALL;
        } else {
            joinString = TextUtils.join(COMMA, columns);
        }
        this.sql.append(SELECT);
        if (1 < columns.length) {
            this.sql.append(NEW_LINE).append(TAB);
        }
        if (flag) {
            this.sql.append(DISTINCT);
        }
        if (2 < columns.length) {
            for (int i = 0; i < columns.length - 1; i++) {
                if (i > 0 && i % SELECT_ITEMS_BY_ONE_ROW == 0) {
                    this.sql.append(NEW_LINE).append(TAB);
                }
                this.sql.append(columns[i]).append(COMMA);
            }
            this.sql.append(columns[columns.length - 1]);
        } else {
            this.sql.append(joinString);
        }
        if (1 < columns.length) {
            this.sql.append(NEW_LINE);
        }
    }

    /**
     * サブクエリーを SELECT　する。<br>
     *
     * @param subQuery サブクエリー object
     * @param columns  指定のカラム
     * @return
     */
    public SqlBuilder select(SqlBuilder subQuery, String... columns) {
        return this.buildSubSelect(subQuery, columns);
    }

    /**
     * サブクエリーを SELECT する
     *
     * @param subQuery
     * @param columns
     * @return
     */
    private SqlBuilder buildSubSelect(SqlBuilder subQuery, String[] columns) {
        this.sql.append(NEW_LINE).append(SELECT).append(LEFT_BRACE);
        this.buildSubQuery(subQuery);
        this.sql.append(RIGHT_BRACE);
        if (columns.length > 0) {
            for (String column : columns) {
                this.sql.append(NEW_LINE).append(column);
            }
        }
        return this;
    }

    /**
     * FROM table for pointed table
     *
     * @param table table nme
     * @return SqlBuilder object
     */
    public SqlBuilder from(String table) {
        // Appended without NEW_LINE, unlike the other clauses, so hasKeyPutted never finds it.
        this.sql.append(FROM).append(table);
        return this;
    }

    /**
     * サブクエリー を FROM する。<br>
     * e.g sql from( SELECT * FROM tblImage)
     *
     * @param subQuery サブクエリー object
     * @param columns  サブクエリーの後に続ける文字列
     * @return
     */
    public SqlBuilder from(SqlBuilder subQuery, String... columns) {
        return this.buildSubFrom(subQuery, columns);
    }

    /**
     * SELECT文をFROMの中に配置する
     *
     * @param subquery
     * @param aliasNames
     * @return
     */
    private SqlBuilder buildSubFrom(SqlBuilder subquery, String[] aliasNames) {
        this.sql.append(NEW_LINE).append(FROM).append(LEFT_BRACE);
        this.buildSubQuery(subquery);
        this.sql.append(RIGHT_BRACE);
        if (aliasNames.length > 0) {
            for (String alia : aliasNames) {
                this.sql.append(NEW_LINE).append(alia);
            }
        }
        return this;
    }

    /**
     * JOIN table tabale
     *
     * @param table
     * @return
     */
    public SqlBuilder join(String table) {
        this.sql.append(NEW_LINE).append(LEFT_OUTER_JOIN).append(table);
        return this;
    }

    /**
     * JOIN ( SELECT * FROM tablename) AS alias
     *
     * @param subQuery
     * @param alias    alias name
     * @return
     */
    public SqlBuilder join(SqlBuilder subQuery, String alias) {
        this.sql.append(NEW_LINE).append(LEFT_OUTER_JOIN).append(LEFT_BRACE);
        this.buildSubQuery(subQuery);
        this.sql.append(RIGHT_BRACE);
        this.sql.append(AS).append(alias);
        return this;
    }

    /**
     * JOIN構造の中で　JOIN table ON expr を実現する
     *
     * @param expr
     * @return
     */
    public SqlBuilder on(String expr) {
        this.sql.append(NEW_LINE).append(ON).append(expr);
        return this;
    }

    /**
     * WHERE
     *
     * @param expr
     * @return
     */
    public SqlBuilder where(String expr) {
        // null or empty expressions are ignored. The first condition opens WHERE and later ones
        // are joined with the current linker.
        if (!TextUtils.isEmpty(expr)) {
            if (this.hasKeyPutted(WHERE)) {
                this.sql.append(this.linkerForWhereClause);
            } else {
                this.sql.append(NEW_LINE).append(WHERE);
            }
            this.sql.append(expr);
        }
        return this;
    }

    /**
     * WHERE IN ( subquery)
     *
     * @param expr
     * @param subQuery
     * @return
     */
    public SqlBuilder whereIn(String expr, SqlBuilder subQuery) {
        return this.buildWhereIn(WHERE_IN, expr, subQuery);
    }

    /**
     * WHERE NOT IN ( subquery)
     *
     * @param expr
     * @param subQuery
     * @return
     */
    public SqlBuilder whereNotIn(String expr, SqlBuilder subQuery) {
        return this.buildWhereIn(WHERE_NOT_IN, expr, subQuery);
    }

    private SqlBuilder buildWhereIn(String sqlKeyWord, String key, SqlBuilder subQuery) {
        if (this.hasKeyPutted(WHERE)) {
            this.sql.append(this.linkerForWhereClause);
        } else {
            this.sql.append(NEW_LINE).append(WHERE);
        }
        this.sql.append(key).append(sqlKeyWord).append(LEFT_BRACE);
        this.buildSubQuery(subQuery);
        this.sql.append(RIGHT_BRACE);
        return this;
    }

    /**
     * WHERE IN(，，，) |subcount|
     *
     * @param expr
     * @param count
     * @return
     */
    public SqlBuilder whereIn(String expr, int count) {
        // A negative count throws, and 0 gives an empty list. For example, 3 gives "expr IN (  ?
        // ,  ?  ,  ?  )".
        String[] str = new String[count];
        Arrays.fill(str, MARK_QUESTION);
        return this.buildWhereIn(WHERE_IN, expr, str);
    }

    /**
     * WHERE NOT IN(，，，) |subcount|
     *
     * @param expr
     * @param count
     * @return
     */
    public SqlBuilder whereNotIn(String expr, int count) {
        String[] str = new String[count];
        Arrays.fill(str, MARK_QUESTION);
        return this.buildWhereIn(WHERE_NOT_IN, expr, str);
    }

    /**
     * WHERE IN(，，，) for a string array |substring|
     *
     * @param expr
     * @param strs
     * @return
     */
    public SqlBuilder whereIn(String expr, String[] strs) {
        return this.buildWhereIn(WHERE_IN, expr, strs);
    }

    /**
     * WHERE NOT IN(，，，) for a string array |substring|
     *
     * @param expr
     * @param strs
     * @return
     */
    public SqlBuilder whereNotIn(String expr, String[] strs) {
        return this.buildWhereIn(WHERE_NOT_IN, expr, strs);
    }

    private SqlBuilder buildWhereIn(String sqlKeyWord, String key, String[] strs) {
        if (strs.length < 0) {
            return this;
        }
        if (this.hasKeyPutted(WHERE)) {
            this.sql.append(this.linkerForWhereClause);
        } else {
            this.sql.append(NEW_LINE).append(WHERE);
        }
        this.sql.append(key).append(sqlKeyWord).append(LEFT_BRACE);
        // Items are inserted as given, so string literals must include their own quotes.
        this.sql.append(TextUtils.join(COMMA, strs));
        this.sql.append(RIGHT_BRACE);
        return this;
    }

    /**
     * WHERE ...... AND .....
     *
     * @return
     */
    public SqlBuilder whereAnd() {
        this.linkerForWhereClause = AND;
        return this;
    }

    /**
     * WHERE ..... OR .....
     *
     * @return
     */
    public SqlBuilder whereOr() {
        this.linkerForWhereClause = OR;
        return this;
    }

    /**
     * GROUP BY
     *
     * @param column
     * @return
     */
    public SqlBuilder groupBy(String column) {
        this.sql.append(NEW_LINE).append(GROUP_BY).append(column);
        return this;
    }

    /**
     * HAVING
     *
     * @param expr
     * @return
     */
    public SqlBuilder having(String expr) {
        this.sql.append(NEW_LINE).append(HAVING).append(expr);
        return this;
    }

    /**
     * ORDER BY
     *
     * @param column
     * @return
     */
    public SqlBuilder orderBy(String column) {
        buildOrderBy(column, EMPTY);
        return this;
    }

    /**
     * DESCENDING
     *
     * @param column
     * @return
     */
    public SqlBuilder orderByDesc(String column) {
        buildOrderBy(column, ORDER_BY_DESC);
        return this;
    }

    /**
     * The first call opens ORDER BY and later calls add a comma. For example,
     * orderBy("a").orderByDesc("b") gives "\n ORDER BY a , b DESC ".
     */
    private void buildOrderBy(String column, String sqlKeyWord) {
        if (!this.hasKeyPutted(ORDER_BY)) {
            this.sql.append(NEW_LINE).append(ORDER_BY);
        } else {
            this.sql.append(COMMA);
        }
        this.sql.append(column).append(sqlKeyWord);
    }

    /**
     * LIMIT
     *
     * @param count 指定した個数
     * @return
     */
    public SqlBuilder limit(int count) {
        this.sql.append(NEW_LINE).append(LIMIT).append(count);
        return this;
    }

    /**
     * LIMIT
     *
     * @param offset
     * @param count  指定した個数
     * @return
     */
    public SqlBuilder limit(int offset, int count) {
        this.sql.append(NEW_LINE).append(LIMIT);
        // Uses the SQLite "LIMIT offset , count" form. An offset of 0 or less is left out. For
        // example, (20,10) skips 20 rows and returns 10.
        if (offset > 0) {
            this.sql.append(offset).append(COMMA);
        }
        this.sql.append(count);
        return this;
    }

    /**
     * LIMIT ?
     *
     * @return
     */
    public SqlBuilder limit() {
        this.sql.append(NEW_LINE).append(LIMIT).append(MARK_QUESTION);
        return this;
    }

    /**
     * LIMIT ?, ?
     *
     * @return
     */
    public SqlBuilder limitStart() {
        // Bind the offset first, then the count.
        this.sql.append(NEW_LINE).append(LIMIT).append(MARK_QUESTION).append(COMMA).append
                (MARK_QUESTION);
        return this;
    }

    /**
     * UNION ( subquery)
     *
     * @param subQuery
     * @return
     */
    public SqlBuilder union(SqlBuilder subQuery) {
        // The subquery is appended without parentheses or indentation.
        this.sql.append(NEW_LINE).append(UNION);
        this.buildSubQuery(subQuery, false);
        return this;
    }

    /**
     * UNION ALL ( subquery)
     *
     * @param subQuery
     * @return
     */
    public SqlBuilder unionAll(SqlBuilder subQuery) {
        this.sql.append(NEW_LINE).append(UNION_ALL);
        this.buildSubQuery(subQuery, false);
        return this;
    }

    /**
     * a key {@code key}  is putted to sql statement.
     * key mean 'SELECT' or 'FROM' or ..
     *
     * @param key SELECT, FROM, etc... it is to put before '('
     * @return if the key is putted return true, or else return false.
     */
    private boolean hasKeyPutted(String key) {
        // Only the first occurrence is checked. Indented subquery lines have TAB after the
        // newline, so they do not match.
        int where = this.sql.indexOf(NEW_LINE + key);
        if (where < 0) {
            return false;
        }
        String exception = this.sql.substring(where + key.length());
        if (exception.length() > 0) {
            int leftBrace = 0;
            int rightBrace = 0;
            char[] data = exception.toCharArray();
            for (char d : data) {
                if (d == '(') {
                    leftBrace++;
                }
                if (d == ')') {
                    rightBrace++;
                }
            }
            // The key counts as present only if the parentheses after it balance, so a match
            // inside an unclosed subquery does not count.
            if (leftBrace == rightBrace) {
                return true;
            }
        }
        return false;
    }

    /**
     * treat a sub query with tabs
     *
     * @param subQuery SqlBuilder object
     */
    private void buildSubQuery(SqlBuilder subQuery) {
        this.buildSubQuery(subQuery, true);
    }

    private void buildSubQuery(SqlBuilder subQuery, boolean flag) {
        // Every subquery line is re-emitted followed by a newline. It is indented with TAB when
        // flag is set.
        String[] lines = TextUtils.split(subQuery.sql.toString(), NEW_LINE);
        this.sql.append(NEW_LINE);
        for (String line : lines) {
            if (flag) {
                this.sql.append(TAB);
            }
            this.sql.append(line).append(NEW_LINE);
        }
    }

    /**
     * 組み立て済のSQL文（文字列）を複写する
     *
     * @return
     */
    public SqlBuilder copy() {
        SqlBuilder create = new SqlBuilder();
        // A new StringBuilder, so later appends to either builder do not affect the other.
        create.sql = new StringBuilder(this.sql);
        create.linkerForWhereClause = this.linkerForWhereClause;
        return create;
    }

    /**
     * @param columns
     * @return COLUMES =  ? AND COLUMES =  ?
     */
    public String buildSelect(String... columns) {
        // Returns text and leaves sql untouched. For example, ("a","b") gives "a =  ?  AND b =  ?
        // ", and no columns gives EMPTY.
        int length = columns.length;
        String format = EMPTY;
        for (int i = 0; i < length; i++) {
            String column = columns[i] + EQUAL + MARK_QUESTION;
            if (TextUtils.isEmpty(format))
                format = column;
            else
                format += AND + column;
        }
        return format;
    }

    /**
     * @param condition table name
     * @return DELETE FROM table WHERE
     */
    public SqlBuilder delete(String condition) {
        // This WHERE has no NEW_LINE, so where() would not detect it. The condition comes from
        // buildDelete instead.
        this.sql.append(DELETE).append(condition).append(" WHERE ");
        return this;
    }

    /**
     * @param columes columes name
     * @return COLUMES =  ?
     */
    public SqlBuilder buildDelete(String columes) {
        String condition = columes + EQUAL + MARK_QUESTION;
        this.sql.append(condition);
        return this;
    }

    /**
     * @return sql statement
     */
    @Override
    public String toString() {
        return this.sql.toString();
    }
}
