/*
 * Parses the "name" string of a JSONObject into script commands. The string is split on ';',
 * entries whose CommandType.fromString result is None are dropped, and the argument list between
 * the parentheses of each remaining entry is split into strings. handleTid takes a parsed command
 * whose args are 'tid' followed by two values and saves the pair through TidStore.
 */
package script;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import context.AppContext;

import storage.TidStore;

public class ScriptCommand {

    public CommandType type;
    public String[] args;

    /**
     * The command text is not stored; parseCommands fills args afterwards through parseArgs.
     */
    public ScriptCommand(String command, CommandType type) {
        this.type = type;
    }

    /**
     * 解析reponse里面的数据：多条命令之间是使用';'分割 每条命令内部的参数之间是从','分割
     */
    public static List<ScriptCommand> parseCommands(JSONObject dataJson) {
        List<ScriptCommand> commands = new ArrayList<ScriptCommand>();
        if (dataJson == null) {
            return commands;
        }

        // A missing or empty "name" makes splitCommands return null, so the result is an empty
        // list.
        String listStr = dataJson.optString("name", "");
        String[] strs = splitCommands(listStr);
        if (strs == null) {
            return commands;
        }
        for (int i = 0; i < strs.length; i++) {
            CommandType type = CommandType.fromString(strs[i]);
            if (type != CommandType.None) {
                ScriptCommand sc = new ScriptCommand(strs[i], type);
                sc.args = parseArgs(strs[i]);
                commands.add(sc);
            }
        }

        return commands;
    }

    public static String[] parseArgs(String command) {
        List<String> result = new ArrayList<String>();

        int start = command.indexOf('(');
        int end = command.lastIndexOf(')');
        // Entries without a matching '(' and ')' get null args rather than an empty array.
        if (start == -1 || end == -1 || end <= start) {
            return null;
        }

        String arrStr = command.substring(start + 1, end);

        // For setX('tid', 'a', 'b') the inner text splits into "'tid", "a" and "b'", and the next
        // step strips the leftover quotes; "()" yields one empty argument.
        String[] argsArr = arrStr.split("' *, *'", -1);
        for (String argsStr : argsArr) {
            // Every single and double quote is removed, including any inside an argument value.
            argsStr = argsStr.trim().replaceAll("'", "").replaceAll("\"", "");
            result.add(argsStr);
        }

        return result.toArray(new String[]{});
    }


    // / 解析reponse里面的数据：多条命令之间是使用';'分割
    public static String[] splitCommands(String commandList) {
        if (!TextUtils.isEmpty(commandList)) {
            // The default split drops trailing empty strings, so "a;b;" gives two entries.
            return commandList.split(";");
        }
        return null;
    }

    // handle TID command
    public static void handleTid(ScriptCommand command) {

        String[] args = command.getArgs();
        // args[0] should be 'tid'; args is null for an entry without a parenthesized part
        if (args == null || args.length != 3) {
            return;
        }
        if (!TextUtils.equals("tid", args[0])) {
            return;
        }
        TidStore tidStore = TidStore.getInstance(AppContext.getInstance().getContext());
        // Both values must be non-empty before the pair is saved.
        if (!TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2])) {
            tidStore.save(args[1], args[2]);
        }
    }

    public CommandType getType() {
        return type;
    }

    public String[] getArgs() {
        return this.args;
    }
}
