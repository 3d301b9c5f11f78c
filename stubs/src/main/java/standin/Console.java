// Stand-in for the server console as a command sender: prints what it is told as plain text and keeps it.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.ConsoleCommandSender;

public final class Console implements ConsoleCommandSender {
    private final List<String> messages = new ArrayList<>();

    private void print(String text) {
        synchronized (messages) {
            messages.add(text);
        }
        System.out.println(text);
    }

    @Override
    public void sendMessage(String message) {
        // Colour and format codes are removed before printing, so this console shows and keeps
        // plain text rather than coloured output.
        print(message.replaceAll("(?i)§[0-9a-fk-orx]", ""));
    }

    @Override
    public void sendMessage(Component message) {
        print(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
