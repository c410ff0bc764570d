uniform sampler2D u_texture;
varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoord);
    // blending is off and depth is written: drop transparent texels
    if (c.a < 0.1) discard;
    gl_FragColor = c;
}
