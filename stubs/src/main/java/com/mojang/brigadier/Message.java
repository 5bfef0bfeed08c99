// Stand-in of Brigadier (not Mojang's library): a message text.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
