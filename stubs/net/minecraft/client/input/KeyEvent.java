/* Stand-in for the game's key event (Minecraft is not served here): the GLFW key code. */
package net.minecraft.client.input;

public record KeyEvent(int key) {}
