#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D MaskSampler;
uniform float time;
uniform float intensity;
uniform vec2 motion;

in vec2 texCoord;

out vec4 fragColor;

// Pass-through; where the entity mask is set, a non-zero intensity shifts along the motion.
void main() {
    float mask = texture(MaskSampler, texCoord).a;
    vec2 offset = (motion * 0.01 + vec2(0.005 * sin(time), 0.0)) * intensity * mask;
    fragColor = vec4(texture(DiffuseSampler, texCoord + offset).rgb, 1.0);
}
