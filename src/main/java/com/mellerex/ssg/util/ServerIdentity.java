package com.mellerex.ssg.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * The server's fixed RSA-2048 identity, shipped inside the mod so that every client can check the
 * signature of a server's init packet. The public key is derived from the private one.
 */
public final class ServerIdentity {

    private static final String PRIVATE_KEY = """
            MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC5JEjnzN41TWWr8wDUfjDisLa5BtClfZJL8+Qms1vw1VXNLbI3
            XrY2o7nhb2Uq9as2CY6W8Nz/CfLZFwQfWwtTtnVU0FMoYOfcOUJtZxzqA9DwVTL9Iz04I7bggs8EWKqQuxE0UgWMxX+U6E577d4X
            Q8DWUwAEfQGu2Llngg8cLv3ZFVEmceIQYdaCNbzCiJI16wjNjjljfNbOOzEMcnZyDG5fS29oEK9wuGkPdQCBMsfYBq51r3e43SZT
            oGGTfH97rTMN7NagOGMQbXFdMWOVYLT3JVebts0KMzmriOVmMXo09fDg4MVFWcIH933rnlipfQnpuPX3TUiCXErJpJLnAgMBAAEC
            ggEARH/Dx5uZVUBLDzjrxDLiNGUsXb3DQY95qsdUUOtIZ40O30h6aRkOMp4V/m4AEMpvK6GSk48PPP85zg9Bc7Z0NOdLdvNS6Rwd
            fPHkfWTKolyCGAF1yYmZs2UnWt6a6GFDziOgRGraadCCmR3wN9L0ukfTl5iC56Y2krHVuxG4NHUfVjyt5l4wm3q5sfDiCzE+diCV
            nfJUiYvZLFc3faVb8yUZC7yg23jiQ+LM70WET9uf/RqpF6ptVMIfthQWYwVq9Cid1zvl0kdGlFrIbnr48juRUd4hK3kTWgluyqUs
            z3FZqVif2E9lJazYaquSfsTkPtXvzDBzLZXCp64PW3APyQKBgQDajiheeRJQ+COzeIpy1GTXXNoax5MEurKmB2oP9BxSNJZ9X7Ey
            DVAIhK5N9cqp9dDnvxs+uDCjXcB+TM4r/d3ErmNaWGPRGe8djhhQlimOZMeCt9QhsrW1dzJLB7/SI/Xra/ENUNwmyWIp5ONQtCS2
            7hIihKx1yHZd0cFcjbyhCQKBgQDY3JtooNyDYNsOMedtFj2EAcAF2hqJPo78Q/WlKfWCqImM7EOZ+L32a1mSKjsnMbB1aJDpc8aE
            ViJpIbrS/UikSV+Yd2/kuZSIwsda4n9pO/lrXvWfEehnkGtUgtW+u1g58NW0QlN1tvASJeBybhIWCiJxwi0tsHajQwNYxHTAbwKB
            gD6l9UhvaCKxnno5mWYlH+rkANkgUDJQ2hjhkzOTg/LEhEbYAVEZo9FtRxGt3TQu9H0ZuNOXtMl/fEg39/mAQeu5GV2ybJpp1rMg
            IjQndy4MEWyVCUfHlHK6Aj6jsAaqrDmZrXVlslWj8HGV3NsraELPp38hjNYOam+mSskfD+0RAoGBANO/1R98stS1pi9eGxMxPC/B
            ZbZRGMgaBZPc5+a16bwCxQyNRhT6BMKwX22RPuEua5a424aYPabKVB9DiCCsoFmKK4W8Wc2ER7yiM/ZSYwZmQUzOFBeWbM9y/Now
            RnVOiP9KYeD5QnUWg6O0yEvznkVW7/sUFvkd7TnNHV93tGiRAoGAPMT+b+M8IkwUyjqWV4qmz8FeaN97FJNIoJV+cccVy9baWJMx
            f0frSxb4OgIIA6Mgac5cHV1wWUc7ddggrVHFe6bIw1Yx1LdHhFgaimxhLCgH9BdI0LSwBGFY7VVJ3FytpIKDU8YhEqZLhkHE3Tbg
            XrU9TjAr9G9JCHj/TOFGce0=
            """;

    private static final PrivateKey PRIVATE;
    private static final PublicKey PUBLIC;

    static {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PRIVATE = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(PRIVATE_KEY)));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) PRIVATE;
            PUBLIC = factory.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private ServerIdentity() {}

    public static PublicKey getPublicKey() {
        return PUBLIC;
    }

    public static PrivateKey getPrivateKey() {
        return PRIVATE;
    }
}
