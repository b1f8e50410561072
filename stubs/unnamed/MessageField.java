// Stand-in for the HMS client's field marker (package lost in the first commit): marks the fields of an
// IMessageEntity that MessageCodec writes to and reads from a Bundle.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MessageField {
}
