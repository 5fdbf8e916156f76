package net.minecraft.resources;

/**
 * Stand-in for the game's Identifier: a namespace and a path, the key of a registered texture.
 */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
