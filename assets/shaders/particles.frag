uniform sampler2D a_textureAtlas;
uniform vec2 a_atlasSize;
uniform vec2 a_textureSize;
varying vec2 v_uv;
varying vec4 v_color;
varying vec2 v_texture;

void main() {
    vec4 c = v_color;
    float type = floor(v_texture.x + 0.5);
    if (type > 1.5) {
        // texture: cell index = row * hCells + frame
        float idx = floor(v_texture.y + 0.5);
        vec2 cell = vec2(mod(idx, a_atlasSize.x), floor(idx / a_atlasSize.x));
        c *= texture2D(a_textureAtlas, (cell + v_uv) * a_textureSize / (a_atlasSize * a_textureSize));
    } else if (type > 0.5 && length(v_uv - 0.5) > 0.5) {
        discard;
    }
    if (c.a <= 0.0) discard;
    gl_FragColor = c;
}
