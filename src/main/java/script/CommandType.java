/*
 * Maps a script command string to a type by the name before any parenthesis.
 */
package script;

/**
 * 脚本命令类型：按命令名（括号前的部分）识别，未知命令为 None
 */
public enum CommandType {
    None,
    Update;

    public static CommandType fromString(String command) {
        if (command == null) {
            return None;
        }
        int end = command.indexOf('(');
        // Example: " update(1, 2)" yields "update", which matches Update ignoring case.
        String name = (end == -1 ? command : command.substring(0, end)).trim();
        for (CommandType type : values()) {
            // None is skipped, so "None" and unknown names both fall through to None.
            if (type != None && type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return None;
    }
}
