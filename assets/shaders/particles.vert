attribute vec4 a_vertexData;
attribute vec4 a_color;
attribute vec2 a_offset;
attribute vec4 a_data;
attribute vec4 a_textureData;
uniform mat4 u_projTrans;
varying vec2 v_uv;
varying vec4 v_color;
varying vec2 v_texture;

void main() {
    // a_color is packed HSV + alpha
    vec3 k = abs(fract(a_color.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0);
    vec3 rgb = a_color.z * mix(vec3(1.0), clamp(k - 1.0, 0.0, 1.0), a_color.y);
    v_color = vec4(rgb, a_data.w > 0.5 ? 1.0 : a_color.w);
    v_uv = a_vertexData.zw;
    v_texture = a_textureData.xy;
    vec2 pos = a_offset + a_vertexData.xy * a_data.xy * 255.0;
    gl_Position = u_projTrans * vec4(pos, -0.5, 1.0);
}
