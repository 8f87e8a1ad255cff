package json.serializer;

import f.e1_2;
import f.j0_2;
import f.u0_2;

import java.io.IOException;
import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

/**
 * 描述：springfox.documentation.spring.web.json.Json 的 json 内容作为一个json整体赋值字段
 */
public class JsonValueSerializer implements u0_2 {

    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    @Override
    public void a(j0_2 serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        e1_2 out = serializer.n();
        // Any object other than a Json fails this cast with ClassCastException, so register this
        // only for Json fields.
        Json json = (Json) object;
        out.write(json.value());
    }
}
