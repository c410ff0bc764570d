attribute vec2 a_position;
attribute vec2 a_shadowTexCoord;
attribute vec3 a_center;
attribute float a_radius;
attribute float a_intensity;
attribute vec4 a_colorAndDoesCastShadows;
attribute vec4 a_flags;
attribute float a_cosAngle;
attribute vec2 a_rotation;
uniform mat4 u_projTrans;
varying vec2 v_pos;
varying vec2 v_shadowTexCoord;
varying vec3 v_center;
varying float v_radius;
varying float v_intensity;
varying vec4 v_color;
varying vec4 v_flags;
varying float v_cosAngle;
varying vec2 v_rotation;
varying vec4 v_clip;

void main() {
    v_pos = a_position;
    v_shadowTexCoord = a_shadowTexCoord;
    v_center = a_center;
    v_radius = a_radius;
    v_intensity = a_intensity;
    v_color = a_colorAndDoesCastShadows;
    v_flags = a_flags;
    v_cosAngle = a_cosAngle;
    v_rotation = a_rotation;
    v_clip = u_projTrans * vec4(a_position, a_center.z, 1.0);
    gl_Position = v_clip;
}
