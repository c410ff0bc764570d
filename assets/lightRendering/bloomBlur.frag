uniform sampler2D u_bloomExtract;
uniform vec2 u_texelSize;
uniform vec2 u_direction;
uniform float u_encode;
uniform float u_encodeStrength;
varying vec2 v_texCoord;

void main() {
    // 9-tap gaussian along u_direction
    vec2 o = u_direction * u_texelSize;
    vec3 c = texture2D(u_bloomExtract, v_texCoord).rgb * 0.227027;
    c += (texture2D(u_bloomExtract, v_texCoord + o).rgb + texture2D(u_bloomExtract, v_texCoord - o).rgb) * 0.1945946;
    c += (texture2D(u_bloomExtract, v_texCoord + 2.0 * o).rgb + texture2D(u_bloomExtract, v_texCoord - 2.0 * o).rgb) * 0.1216216;
    c += (texture2D(u_bloomExtract, v_texCoord + 3.0 * o).rgb + texture2D(u_bloomExtract, v_texCoord - 3.0 * o).rgb) * 0.054054;
    c += (texture2D(u_bloomExtract, v_texCoord + 4.0 * o).rgb + texture2D(u_bloomExtract, v_texCoord - 4.0 * o).rgb) * 0.016216;
    // first pass lifts the LDR emissive image into HDR
    c *= mix(1.0, u_encodeStrength, u_encode);
    gl_FragColor = vec4(c, 1.0);
}
