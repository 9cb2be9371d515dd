/*
 * Builds SQL WHERE fragments as strings: IS [NOT] NULL tests, OR-chains of equality tests that act
 * as IN lists, LIKE substring matches, and joins of clauses. Each condition method wraps its
 * result in parentheses so it can be joined with others. In hard mode, each value becomes a ?
 * placeholder, and the caller must bind the arguments in array order. In soft mode, values are
 * inlined as quoted literals.
 */
package tv.zalvetra.helpers;

public class SqlWhereBuilder {
    /**
     * A true condition gives "(col IS NULL)" and a false one gives "(col IS NOT NULL)".
     */
    public static String nullCondition(boolean condition, String columnIdentifier) {
        StringBuilder builder = new StringBuilder();

        builder.append("(");
        builder.append(columnIdentifier);
        builder.append(" IS");
        if (!condition) {
            builder.append(" NOT");
        }
        builder.append(" NULL");
        builder.append(")");

        return builder.toString();
    }

    /**
     * Uses hard values, so each element becomes a ? placeholder.
     */
    public static String inCondition(Object[] values, String columnIdentifier) {
        return inCondition(values, columnIdentifier, false);
    }

    /**
     * Every term after the first starts with " OR ". For values {3, 7} on "id", hard mode gives
     * "(id = ?  OR id = ? )" and soft mode gives "(id = '3' OR id = '7')".
     */
    private static void appendCondition(StringBuilder builder, int index, String columnIdentifier, String columnValue, boolean softValues) {
        if (index > 0) {
            builder.append(" OR ");
        }
        builder.append(columnIdentifier);
        // In hard mode columnValue is ignored, and only the placeholder is written.
        if (!softValues) {
            // hard values
            builder.append(" = ? ");
        } else {
            // soft values, with single quotes escaped for the SQL literal
            builder.append(" = '").append(String.valueOf(columnValue).replace("'", "''")).append("'");
        }
    }

    public static String inCondition(Object[] values, String columnIdentifier, boolean softValues) {
        StringBuilder builder = new StringBuilder();

        builder.append("(");

        // An empty array gives "()", and a null element throws NullPointerException at toString.
        for (int index = 0; index < values.length; index++) {
            // In soft mode, the string "O'Brien" on column name gives "name = 'O''Brien'".
            String value = values[index].toString();

            appendCondition(builder, index, columnIdentifier, value, softValues);
        }

        builder.append(")");

        return builder.toString();
    }

    /**
     * Works the same as the Object[] overload, with each long turned into its decimal text.
     */
    public static String inCondition(long[] values, String columnIdentifier, boolean softValues) {
        StringBuilder builder = new StringBuilder();

        builder.append("(");

        for (int index = 0; index < values.length; index++) {
            String value = Long.toString(values[index]);

            appendCondition(builder, index, columnIdentifier, value, softValues);
        }

        builder.append(")");

        return builder.toString();
    }

    /**
     * Works the same as the Object[] overload, with each int turned into its decimal text.
     */
    public static String inCondition(int[] values, String columnIdentifier, boolean softValues) {
        StringBuilder builder = new StringBuilder();

        builder.append("(");

        for (int index = 0; index < values.length; index++) {
            String value = Integer.toString(values[index]);

            appendCondition(builder, index, columnIdentifier, value, softValues);
        }

        builder.append(")");

        return builder.toString();
    }

    /**
     * A null iterable gives null and an empty one gives "". The operator is inserted as given, so
     * " AND " with ["a=1","b=2"] gives "(a=1) AND (b=2)".
     */
    public static String joinClauses(String concatOperator, Iterable<String> clauses) {
        if (clauses != null) {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (String clause : clauses) {
                if (!first) {
                    builder.append(concatOperator);
                }
                builder.append("(").append(clause).append(")");
                first = false;
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * The %% in the format produce literal % wildcards, so "ab" on name gives "(name LIKE
     * '%ab%')". A null value becomes the text "null".
     */
    public static String likeCondition(String value, String column) {
        // Single quotes are escaped for the SQL literal
        return String.format("(%s LIKE '%%%s%%')", column, String.valueOf(value).replace("'", "''"));
    }
}
