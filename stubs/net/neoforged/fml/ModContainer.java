/* Stand-in for FML's mod container (NeoForge is not served here): handed to the @Mod constructor, which the mod's does not use. */
package net.neoforged.fml;

public class ModContainer {}
