attribute vec2 a_tilePosition;
attribute vec2 a_data;
attribute vec4 a_tileData;
attribute vec4 a_lifeData;
uniform mat4 u_projectionMatrix;
uniform float u_tileSize;
varying vec2 v_tile;
varying vec2 v_data;
varying vec4 v_tileData;
varying vec4 v_lifeData;

void main() {
    // corner in half-tile units; tiles sit at z -6
    v_tile = a_tilePosition * 0.5;
    v_data = a_data;
    v_tileData = a_tileData;
    v_lifeData = a_lifeData;
    gl_Position = u_projectionMatrix * vec4(v_tile * u_tileSize, -6.0, 1.0);
}
