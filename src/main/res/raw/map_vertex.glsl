// Map point shader (com.mivevo.crl200gd.map.GridMap): one GL_POINTS vertex per grid cell.
// aPosition.xy is the cell in GL units, aPosition.z its kind (0.2 cover, 0.4 wall, 1.0 other).
attribute vec3 aPosition;
uniform mat4 aMatrix;
uniform float aPointSize;
varying float vKind;

void main() {
    gl_Position = aMatrix * vec4(aPosition.xy, 0.0, 1.0);
    gl_PointSize = aPointSize;
    vKind = aPosition.z;
}
