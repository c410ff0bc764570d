varying float v_strength;

void main() {
    // MIN blending; the colour mask picks the channel
    gl_FragColor = vec4(v_strength);
}
