#version 150

uniform sampler2D DiffuseSampler;
uniform float time;
uniform float intensity;

in vec2 texCoord;

out vec4 fragColor;

// Pass-through; a non-zero intensity shifts rows sideways a little.
void main() {
    float shift = intensity * 0.01 * sin(time + texCoord.y * 40.0);
    fragColor = vec4(texture(DiffuseSampler, texCoord + vec2(shift, 0.0)).rgb, 1.0);
}
