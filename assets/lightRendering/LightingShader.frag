uniform sampler2D u_diffuse;
uniform sampler2D u_light;
uniform sampler2D u_bloom;
uniform sampler2D u_background;
uniform vec3 u_ambientLight;
uniform float u_useBloom;
uniform float u_saturation;
uniform float u_brightness;
uniform vec3 u_lift;
uniform vec3 u_inverseGamma;
uniform vec3 u_gain;
varying vec2 v_texCoord;

void main() {
    vec4 diffuse = texture2D(u_diffuse, v_texCoord);
    vec3 base = mix(texture2D(u_background, v_texCoord).rgb, diffuse.rgb, diffuse.a);
    vec3 light = max(texture2D(u_light, v_texCoord).rgb, 0.0);
    vec3 c = base * (u_ambientLight + light) + u_useBloom * texture2D(u_bloom, v_texCoord).rgb;
    // lift, gamma, gain, then saturation and brightness
    c = clamp(c, 0.0, 1.0);
    c = pow(u_gain * (c + u_lift * (1.0 - c)), u_inverseGamma);
    c = mix(vec3(dot(c, vec3(0.2126, 0.7152, 0.0722))), c, u_saturation);
    gl_FragColor = vec4(clamp(c * u_brightness, 0.0, 1.0), 1.0);
}
