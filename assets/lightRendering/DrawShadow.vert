attribute vec2 a_position;
attribute float a_shadowStrength;
uniform float u_shadowMapTextureSize;
varying float v_strength;

void main() {
    v_strength = a_shadowStrength;
    gl_Position = vec4(a_position / u_shadowMapTextureSize * 2.0 - 1.0, 0.0, 1.0);
}
