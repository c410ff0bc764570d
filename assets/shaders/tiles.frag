uniform sampler2D u_atlasTexture;
uniform vec2 u_textureSize;
uniform float u_maxTileLife;
uniform float u_variations;
varying vec2 v_tile;
varying vec2 v_data;
varying vec4 v_tileData;
varying vec4 v_lifeData;

void main() {
    // quadrant: x TL, y TR, z BR, w BL (v_data.y 0 = top)
    bool right = v_data.x >= 0.5;
    bool bottom = v_data.y >= 0.5;
    float b = bottom ? (right ? v_tileData.z : v_tileData.w) : (right ? v_tileData.y : v_tileData.x);
    float life = bottom ? (right ? v_lifeData.z : v_lifeData.w) : (right ? v_lifeData.y : v_lifeData.x);
    b = floor(b + 0.5);
    float id = mod(b, 128.0);
    if (id < 0.5) discard;
    vec2 tile = floor(v_tile);
    vec2 local = v_tile - tile;
    float variant = floor(fract(sin(dot(tile, vec2(12.9898, 78.233))) * 43758.5453) * u_variations);
    // atlas: row = id - 1, column = variation, v from the top
    vec2 uv = (vec2(variant, id - 1.0) + vec2(local.x, 1.0 - local.y)) / u_textureSize;
    vec4 c = texture2D(u_atlasTexture, uv);
    // hidden (bit 7) tiles have no life data
    c.a *= b >= 128.0 ? 1.0 : clamp(floor(life + 0.5) / u_maxTileLife, 0.0, 1.0);
    if (c.a < 0.1) discard;
    gl_FragColor = c;
}
