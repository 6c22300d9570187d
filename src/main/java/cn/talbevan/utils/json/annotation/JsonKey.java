/*
 * Field annotation kept at runtime. It names the JSON key that JSONHelper reads and writes for
 * that field instead of the field name.
 */
package cn.talbevan.utils.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON key of a bean field whose name differs from the key, e.g. {@code @JsonKey("address_detail")}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value();
}
