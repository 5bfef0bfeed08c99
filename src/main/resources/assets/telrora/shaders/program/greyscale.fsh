#version 150

uniform sampler2D DiffuseSampler;
uniform float intensity;
uniform float saturation;

in vec2 texCoord;

out vec4 fragColor;

// Moves the colour toward its desaturated form by intensity.
void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    vec3 target = mix(vec3(grey), color, saturation);
    fragColor = vec4(mix(color, target, intensity), 1.0);
}
