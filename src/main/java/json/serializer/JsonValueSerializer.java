/*
 * Writes a springfox Json object's stored text straight into fastjson output, so the JSON it holds
 * appears as a nested value rather than a quoted string; INSTANCE is a shared instance to register
 * for that type.
 */
package json.serializer;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.io.IOException;
import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

/**
 * 描述：springfox.documentation.spring.web.json.Json 的 json 内容作为一个json整体赋值字段
 */
public class JsonValueSerializer implements ObjectSerializer {

    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        SerializeWriter out = serializer.getWriter();
        Json json = (Json) object;
        // The cast on the line above has no check, so this serializer must be used only for Json
        // values.
        out.write(json.value());
    }
}
