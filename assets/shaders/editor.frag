uniform sampler2D u_objectAtlas;
uniform float u_atlasOffset;
uniform float u_atlasLength;
uniform vec2 u_atlasSize;
uniform float u_atlasAspectRatio;
uniform vec2 u_size;
uniform float u_columns;
uniform float u_selectionIndex;
varying vec2 v_uv;

void main() {
    // cells are counted from the top left
    float cw = u_size.x / u_columns;
    vec2 p = v_uv * u_size / vec2(cw, cw / u_atlasAspectRatio);
    vec2 cell = floor(p);
    float index = cell.y * u_columns + cell.x;
    if (cell.x >= u_columns || index >= u_atlasLength) discard;
    vec2 local = p - cell;
    float perRow = floor(u_atlasSize.x);
    vec2 acell = vec2(mod(index, perRow), floor(index / perRow));
    vec4 icon = texture2D(u_objectAtlas, vec2((acell.x + local.x) / u_atlasSize.x, u_atlasOffset + (acell.y + local.y) / u_atlasSize.y));
    bool sel = abs(index - u_selectionIndex) < 0.5;
    vec4 c = vec4(mix(vec3(0.0), icon.rgb, icon.a), max(0.3, icon.a));
    // the selected cell is tinted, every cell gets a thin border
    if (sel) c = vec4(mix(c.rgb, vec3(1.0, 0.9, 0.3), 0.6), 1.0);
    vec2 e = min(local, 1.0 - local);
    if (min(e.x, e.y) < 0.03) c = vec4(1.0, 1.0, 1.0, sel ? 1.0 : 0.4);
    gl_FragColor = c;
}
