/* Stand-in for a render pipeline (Minecraft is not served here): nothing is rendered, so it is only a name. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
