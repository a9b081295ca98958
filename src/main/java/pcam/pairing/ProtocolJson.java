package pcam.pairing;

/**
 * Holds one shared JSON parser. Its settings are copied from T2.c_2.d, except that c is forced to
 * true and d to false.
 */
public abstract class ProtocolJson {
    public static final T2.p_2 json;

    /**
     * Decodes the payload with the charset D2.a_2.a and requires the top-level element to be a
     * JSON object. Any failure, including valid JSON that is not an object, surfaces as
     * ProtocolException2.
     */
    public static T2.w_2 parseObject(byte[] payload) {
        try {
            v2.i_2.e("payload", payload);
            try {
                T2.k_2 element = json.a(new String(payload, D2.a_2.a));
                T2.w_2 object = element instanceof T2.w_2 ? (T2.w_2) element : null;
                if (object == null) {
                    // If this call returns, throw null raises a NullPointerException, which the
                    // catch below still wraps as ProtocolException2.
                    T2.l_2.c(element, "JsonObject");
                    throw null;
                }
                return object;
            } catch (Exception e) {
                throw new ProtocolException2("invalid JSON payload", e);
            }
        } catch (Throwable undeclared) {
            // ProtocolException2 is a checked IOException that this method does not declare. It
            // escapes here unchanged, so callers can still catch it.
            throw usefulTypeCast(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException usefulTypeCast(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        T2.c_2 from = T2.c_2.d;
        v2.i_2.e("from", from);
        T2.h_2 builder = new T2.h_2();
        T2.i_2 configuration = from.a;
        builder.a = configuration.a;
        builder.b = configuration.f;
        builder.c = configuration.b;
        builder.d = configuration.c;
        boolean prettyPrint = configuration.e;
        builder.e = prettyPrint;
        String prettyPrintIndent = configuration.g;
        builder.f = prettyPrintIndent;
        builder.g = configuration.h;
        String classDiscriminator = configuration.j;
        builder.h = classDiscriminator;
        T2.a_2 classDiscriminatorMode = configuration.p;
        builder.i = classDiscriminatorMode;
        builder.j = configuration.l;
        builder.k = configuration.m;
        builder.l = configuration.n;
        builder.m = configuration.o;
        builder.n = configuration.k;
        builder.o = configuration.d;
        boolean useArrayPolymorphism = configuration.i;
        builder.p = useArrayPolymorphism;
        builder.q = from.b;
        // These two override the values copied just above, so they must stay after the copy.
        builder.c = true;
        builder.d = false;
        // Any rejected combination below aborts class initialization, and every later use of this
        // class then fails.
        if (useArrayPolymorphism) {
            if (!v2.i_2.a(classDiscriminator, "type")) {
                throw new IllegalArgumentException("Class discriminator should not be specified when array polymorphism is specified");
            }
            if (classDiscriminatorMode != T2.a_2.POLYMORPHIC) {
                throw new IllegalArgumentException("useArrayPolymorphism option can only be used if classDiscriminatorMode in a default POLYMORPHIC state.");
            }
        }
        if (prettyPrint) {
            if (!v2.i_2.a(prettyPrintIndent, "    ")) {
                for (int i = 0; i < prettyPrintIndent.length(); i++) {
                    char charAt = prettyPrintIndent.charAt(i);
                    if (charAt != ' ' && charAt != '\t' && charAt != '\r' && charAt != '\n') {
                        throw new IllegalArgumentException(("Only whitespace, tab, newline and carriage return are allowed as pretty print symbols. Had " + prettyPrintIndent).toString());
                    }
                }
            }
        } else if (!v2.i_2.a(prettyPrintIndent, "    ")) {
            throw new IllegalArgumentException("Indent should not be specified when default printing mode is used");
        }
        // Arguments follow the parameter order of T2.i_2, not the order of the builder's field
        // letters.
        json = new T2.p_2(new T2.i_2(builder.a, builder.c, builder.d, builder.o, builder.e, builder.b, builder.f, builder.g, builder.p, builder.h, builder.n, builder.j, builder.k, builder.l, builder.m, builder.i), builder.q);
    }
}
