uniform sampler2D u_shadowMap;
uniform sampler2D u_normalMap;
uniform sampler2D u_depthBuffer;
uniform sampler2D u_diffuse;
uniform float u_cameraZ;
uniform float u_near;
uniform float u_far;
uniform float u_emissive;
uniform float u_isCone;
uniform float u_isPerspective;
uniform float u_useNormals;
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
    // same falloff as Light/ConeLight.getIntensityAtPoint
    vec2 d = v_pos - v_center.xy;
    float f = 1.0 - dot(d, d) / (v_radius * v_radius);
    if (f <= 0.0) discard;
    if (u_isCone > 0.5) f *= smoothstep(v_cosAngle, 1.0, dot(normalize(d + 1e-6), v_rotation));

    vec2 screen = v_clip.xy / v_clip.w * 0.5 + 0.5;
    // world z of what this pixel shows
    float z = texture2D(u_depthBuffer, screen).r * 2.0 - 1.0;
    float eye = u_isPerspective > 0.5
        ? 2.0 * u_near * u_far / (u_far + u_near - z * (u_far - u_near))
        : (z * (u_far - u_near) + u_far + u_near) * 0.5;
    bool background = u_cameraZ - eye < -20.0; // behind tiles (-6), at background (-35) or empty

    if (v_color.a > 0.5 && (!background || v_flags.z > 0.5)) {
        vec4 s = texture2D(u_shadowMap, v_shadowTexCoord);
        float ch = floor(v_flags.y + 0.5);
        f *= ch < 0.5 ? s.r : ch < 1.5 ? s.g : ch < 2.5 ? s.b : s.a;
    }
    if (u_useNormals > 0.5) {
        vec3 n = texture2D(u_normalMap, screen).xyz * 2.0 - 1.0;
        f *= max(dot(n, normalize(vec3(-d, v_radius))), 0.0);
    }
    vec3 c = v_color.rgb * v_intensity * f;
    // emissive pass: lit surfaces glow
    c *= mix(vec3(1.0), texture2D(u_diffuse, screen).rgb, u_emissive);
    if (v_flags.x > 0.5) c = -c;
    gl_FragColor = vec4(c, 1.0);
}
