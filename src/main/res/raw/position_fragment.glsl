// Colours a map point by its kind, with the GridMap colours: INT_COVER 0xFFD5F0E8,
// INT_WALL 0xFF25C7AE, INT_OBSTACLE 0xFFF0FFF0 for the rest.
precision mediump float;
varying float vKind;

void main() {
    if (vKind < 0.3) {
        gl_FragColor = vec4(213.0, 240.0, 232.0, 255.0) / 255.0;
    } else if (vKind < 0.5) {
        gl_FragColor = vec4(37.0, 199.0, 174.0, 255.0) / 255.0;
    } else {
        gl_FragColor = vec4(240.0, 255.0, 240.0, 255.0) / 255.0;
    }
}
