uniform float u_progress;
uniform vec3 u_ambientLight;
uniform float u_ratio;
uniform float u_circleLight;
varying vec2 v_uv;

void main() {
    // spotlight circle in the middle, kept round by the aspect ratio
    float d = length((v_uv - 0.5) * vec2(u_ratio, 1.0));
    float circle = 1.0 - smoothstep(0.4, 0.5, d);
    vec3 vis = mix(vec3(1.0), mix(u_ambientLight, vec3(1.0), circle), u_circleLight);
    float v = dot(vis, vec3(1.0 / 3.0)) * clamp(u_progress, 0.0, 1.0);
    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0 - v);
}
