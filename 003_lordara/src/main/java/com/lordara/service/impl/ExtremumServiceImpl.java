/*
 * Builds an InfluxQL query that takes the MAX, MIN or MEAN of val for chosen node and code pairs
 * within a time range, then runs it through InfluxUtil.exeSql. createSql escapes each caller value
 * for the spot it lands in: the measurement as a quoted identifier, the time bounds and nodes as
 * string literals, and the codes as regex bodies. extremum maps each returned series, grouped by
 * node and code, to its first row's column values under the key code_node. Any error is logged and
 * then thrown.
 */
package com.lordara.service.impl;

import com.lordara.service.ExtremumService;
import com.lordara.util.InfluxUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.influxdb.dto.QueryResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@CacheConfig(cacheNames = "Extremum")
public class ExtremumServiceImpl implements ExtremumService {


    private static final Logger log = LoggerFactory.getLogger(ExtremumServiceImpl.class);


    /**
     * Chooses the aggregate function and its column alias in the generated query.
     */
    public enum ExtremumType {
        MAX, MIN, MEAN;
    }

    // Escapes a value placed inside a single-quoted InfluxQL string literal
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not itself doubled: o'k becomes o\'k.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Escapes a value placed inside a /.../ InfluxQL regex literal
    private static String escapeRegex(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        // A backslash is copied together with the character after it, so escapes such as \d keep
        // their regex meaning. Only a trailing lone backslash is doubled, and each unescaped '/'
        // gets a backslash so it cannot close the literal. Example: a/b\d becomes a\/b\d.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                if (i + 1 < value.length()) {
                    sb.append(c).append(value.charAt(++i));
                } else {
                    sb.append("\\\\");
                }
            } else if (c == '/') {
                sb.append("\\/");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Quotes a value used as an InfluxQL identifier
    private static String quoteIdentifier(String value) {
        if (value == null) {
            return null;
        }
        // Escapes backslashes and double quotes, then wraps the value in double quotes, e.g. my"db
        // becomes "my\"db".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }


    /**
     * Both lists must be non-empty, or the method throws. Pairs are written code by code, then
     * node by node, joined by or. Since and binds tighter than or, each node = '...' and code
     * =~/.../ part forms one condition. Example: codes [x, a] and nodes [p, pa] give p/x, pa/x,
     * p/a, pa/a.
     */
    private static String createSql(String db, List<String> loopCodes, List<String> nodes, ExtremumType type, String start, String end) {
        if (CollectionUtils.isEmpty(nodes) || CollectionUtils.isEmpty(loopCodes)) {
            throw new RuntimeException("点位或者回路不能为空");
        }
        StringBuilder stringBuilder = null;
        String measurement = quoteIdentifier(db);
        switch (type) {
            case MAX:
                stringBuilder = new StringBuilder(String.format("SELECT time as time, max(val) as max FROM %s  where (time >= '%s' and time < '%s') and ( ", measurement, escapeLiteral(start), escapeLiteral(end)));
                break;
            case MIN:
                stringBuilder = new StringBuilder(String.format("SELECT time as time, min(val) as min FROM %s  where (time >= '%s' and time < '%s') and ( ", measurement, escapeLiteral(start), escapeLiteral(end)));
                break;
            case MEAN:
                stringBuilder = new StringBuilder(String.format("SELECT time as time, mean(val) as mean FROM %s where (time >= '%s' and time < '%s') and ( ", measurement, escapeLiteral(start), escapeLiteral(end)));
                break;
            default:
                break;
        }

        for (int i = 0; i < loopCodes.size(); i++) {
            for (int j = 0; j < nodes.size(); j++) {
                // Only the very first pair omits the leading or.
                if (i == 0 && j == 0) {
                    stringBuilder.append(String.format(" node = '%s' ", escapeLiteral(nodes.get(j))));

                    stringBuilder.append(String.format(" and code =~/%s/ ", escapeRegex(loopCodes.get(i))));
                } else {
                    stringBuilder.append(String.format(" or node = '%s' ", escapeLiteral(nodes.get(j))));
                    stringBuilder.append(String.format(" and code =~/%s/ ", escapeRegex(loopCodes.get(i))));
                }
            }
        }
        // Grouping by the node and code tags makes InfluxDB return one series per matching pair.
        stringBuilder.append(" ) group by node,code");
        return stringBuilder.toString();
    }

    /**
     * db serves both as the database passed to exeSql and as the measurement queried. Keys join
     * code and node with an underscore, e.g. x_p. A pair with no data is simply absent, while a
     * statement with no series at all throws NullPointerException.
     */
    @Override
    public Map<String,Map<String, Object>> extremum(String db, List<String> loopCodes, List<String> nodes, ExtremumType type, String start, String end) {

        Map<String, Map<String, Object>> res = new HashMap<>(30);
        String sql = createSql(db, loopCodes, nodes, type, start, end);
        QueryResult queryResult = InfluxUtil.exeSql(db, sql);
        if (!queryResult.hasError()) {
            queryResult.getResults().forEach(result -> {
                if (!result.hasError()) {
                    List<QueryResult.Series> seriesList = result.getSeries();
                    if (CollectionUtils.isEmpty(seriesList)) {
                        throw new NullPointerException("无数据");
                    }
                    seriesList.forEach(series -> {
                        String node = series.getTags().get("node");
                        String code = series.getTags().get("code");
                        Map<String, Object> map = new HashMap<>(3);
                        for (int i = 0; i < series.getColumns().size(); i++) {
                            // Only the first row is read. With an aggregate and no time grouping,
                            // each series holds one row whose columns are time and the max, min or
                            // mean alias.
                            map.put(series.getColumns().get(i), series.getValues().get(0).get(i));
                        }
                        res.put(code + "_" + node, map);

                    });

                } else {
                    log.error(result.getError());
                    throw new RuntimeException(result.getError());
                }
            });
        } else {
            // A query-level error is logged and thrown, as is a statement's error above.
            log.error(queryResult.getError());
            throw new RuntimeException(queryResult.getError());
        }
        return res;
    }

    /**
     * Prints the query built for two codes and two nodes with MAX, without contacting InfluxDB.
     */
    public static void main(String[] args) {
        System.out.println(createSql("king", Arrays.asList("xxx", "aaa"), Arrays.asList("p", "pa"), ExtremumType.MAX, "sta", "end"));
    }
}
