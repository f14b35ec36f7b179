// Stand-in for ML Kit's model classes and their encoders (ML Kit is not usable here: see the
// README), and for the encoder config they register on: the classes need only exist, each encoder
// is its class's one instance (a). EncoderConfig keeps what is registered.
package app.camera;

import java.util.LinkedHashMap;
import java.util.Map;

final class EncoderConfig {
    final Map<Class<?>, Object> encoders = new LinkedHashMap<>();

    /**
     * Any object is accepted as an encoder, while Firebase's EncoderConfig takes only an
     * ObjectEncoder or a ValueEncoder for the type. As in Firebase's JSON encoder builder, a later
     * registration for the same type replaces the earlier one.
     */
    EncoderConfig registerEncoder(Class<?> type, Object encoder) {
        encoders.put(type, encoder);
        return this;
    }
}

class gb9 {} enum r68 { a }
class kk9 {} enum qy8 { a }
class jb9 {} enum b78 { a }
class hc9 {} enum g78 { a }
class wb9 {} enum e78 { a }
class bc9 {} enum n78 { a }
class j79 {} enum cu7 { a }
class f79 {} enum ut7 { a }
class s99 {} enum c38 { a }
class ij9 {} enum gu8 { a }
class c79 {} enum jt7 { a }
class v69 {} enum xs7 { a }
class md9 {} enum pc8 { a }
class en9 {} enum e08 { a }
class f99 {} enum t18 { a }
class w89 {} enum sz7 { a }
class rd9 {} enum dd8 { a }
class wi9 {} enum gs8 { a }
class bj9 {} enum at8 { a }
class ri9 {} enum ur8 { a }
class uc9 {} enum w98 { a }
class an9 {} enum yk7 { a }
class yc9 {} enum ia8 { a }
class ze9 {} enum yg8 { a }
class lf9 {} enum ki8 { a }
class w7 {} enum bi8 { a }
class df9 {} enum ph8 { a }
class zg9 {} enum ol8 { a }
class dh9 {} enum ul8 { a }
class lh9 {} enum sn8 { a }
class hh9 {} enum tm8 { a }
class rc9 {} enum l98 { a }
class qh9 {} enum ho8 { a }
class w25 {} enum to8 { a }
class zh9 {} enum gp8 { a }
class ci9 {} enum zp8 { a }
class li9 {} enum oq8 { a }
class gi9 {} enum dr8 { a }
class vg9 {} enum fk8 { a }
class qa9 {} enum r58 { a }
class og9 {} enum xk8 { a }
class kg9 {} enum mk8 { a }
class sg9 {} enum bl8 { a }
class fj9 {} enum st8 { a }
class hl9 {} enum v19 { a }
class v49 {} enum on7 { a }
class m49 {} enum sm7 { a }
class j49 {} enum gm7 { a }
class s49 {} enum dn7 { a }
class g59 {} enum no7 { a }
class b59 {} enum bo7 { a }
class m59 {} enum vo7 { a }
class q59 {} enum hp7 { a }
class w59 {} enum tp7 { a }
class b69 {} enum fq7 { a }
class f69 {} enum uq7 { a }
class s07 {} enum qi7 { a }
class h27 {} enum vj7 { a }
class r17 {} enum dj7 { a }
class ja9 {} enum q48 { a }
class o79 {} enum ru7 { a }
class lg6 {} enum v37 { a }
class yf6 {} enum h47 { a }
class n89 {} enum tx7 { a }
class eh6 {} enum b57 { a }
class wg6 {} enum a67 { a }
class el6 {} enum v97 { a }
class hk6 {} enum fa7 { a }
class ji6 {} enum l67 { a }
class rh6 {} enum f77 { a }
class tr6 {} enum oc7 { a }
class gq6 {} enum hd7 { a }
class xv6 {} enum se7 { a }
class iv6 {} enum hf7 { a }
class sz6 {} enum th7 { a }
class dz6 {} enum di7 { a }
class uw6 {} enum uf7 { a }
class jw6 {} enum hg7 { a }
class ny6 {} enum qg7 { a }
class px6 {} enum gh7 { a }
class hm9 {} enum hw8 { a }
class ll9 {} enum bv7 { a }
class xl9 {} enum e98 { a }
class ul9 {} enum w88 { a }
class lk {} enum s08 { a }
class dm9 {} enum rv8 { a }
class zl9 {} enum bv8 { a }
class lm9 {} enum qw8 { a }
class ql9 {} enum s38 { a }
class ym9 {} enum o29 { a }
class sm9 {} enum v29 { a }
class om9 {} enum g29 { a }
class lj9 {} enum dx8 { a }
class fa9 {} enum e48 { a }
class ua9 {} enum c68 { a }
class d49 {} enum nl7 { a }
class j99 {} enum g28 { a }
class na9 {} enum a58 { a }
class r89 {} enum oy7 { a }
class b89 {} enum hw7 { a }
class f89 {} enum vw7 { a }
class y79 {} enum qv7 { a }
class l89 {} enum ex7 { a }
class oc9 {} enum l88 { a }
class kc9 {} enum z78 { a }
class mf6 {} enum y27 { a }
class uk9 {} enum vz8 { a }
class dl9 {} enum x09 { a }
class yk9 {} enum j09 { a }
class u39 {} enum fk7 { a }
class s69 {} enum ks7 { a }
class n69 {} enum rr7 { a }
class i69 {} enum hr7 { a }
class cd9 {} enum kb8 { a }
class jd9 {} enum dc8 { a }
class yt2 {} enum qb8 { a }
class oj6 {} enum s87 { a }
class ri6 {} enum f97 { a }
class wd9 {} enum td8 { a }
class ie9 {} enum ve8 { a }
class be9 {} enum ce8 { a }
class gw4 {} enum le8 { a }
class wn6 {} enum ta7 { a }
class zm6 {} enum bb7 { a }
class rj9 {} enum ey8 { a }
class e36 {} enum qx8 { a }
class mk9 {} enum dz8 { a }
class rk9 {} enum pz8 { a }
class qf9 {} enum ui8 { a }
class gg9 {} enum zj8 { a }
class tf9 {} enum yi8 { a }
class cg9 {} enum qj8 { a }
class cu6 {} enum yd7 { a }
class ws6 {} enum he7 { a }
class o99 {} enum p28 { a }
class y89 {} enum e18 { a }
class le9 {} enum ff8 { a }
class ue9 {} enum gg8 { a }
class pe9 {} enum xf8 { a }
class fp6 {} enum lb7 { a }
class so6 {} enum cc7 { a }
