attribute vec4 a_vertexData;
uniform vec2 u_size;
uniform vec2 u_screenSize;
uniform float u_padding;
uniform float u_buttonSize;
varying vec2 v_uv;

void main() {
    // grid: right edge one padding from the screen edge, bottom above the save button row
    v_uv = a_vertexData.xy;
    vec2 lo = vec2(u_screenSize.x - u_padding - u_size.x, 2.0 * u_padding + u_buttonSize);
    vec2 px = lo + (a_vertexData.zw * 0.5 + 0.5) * u_size;
    gl_Position = vec4(px / u_screenSize * 2.0 - 1.0, 0.0, 1.0);
}
