package com.huawei.android.launcher.abilityform.composite.core;

/**
 * puts refresh commands into RefreshDataCache and triggers their consuming
 */
public class CommandProducer {
    private static final CommandProducer INSTANCE = new CommandProducer();

    private CommandProducer() {
    }

    /**
     * put a request from outside into the refresh cache and trigger consuming
     */
    public void deliver(Command command) {
        // A null command is dropped, and nothing consumes.
        if (command == null) {
            return;
        }

        deliverCommand(command);
    }

    /*
     * store the command in the cache slot of its type, then trigger consuming
     */
    private void deliverCommand(Command command) {
        // Types 2, 3 and 4 each have their own cache setter. Type 2 triggers through
        // consumeCommandFromLauncher, and the others through consume.
        if (command.getType() == 2) {
            RefreshDataCache.getInstance().setLauncherStatusChangeRefreshCmd(command);
            CommandConsumer.getInstance().consumeCommandFromLauncher();
            return;
        }

        if (command.getType() == 3) {
            RefreshDataCache.getInstance().setRefreshFormStackCmd(command);
            CommandConsumer.getInstance().consume();
            return;
        }

        if (command.getType() == 4) {
            RefreshDataCache.getInstance().setBatchRefreshFormStackCmd(command);
            CommandConsumer.getInstance().consume();
            return;
        }

        // Every other type, type 1 included, uses the generic refresh slot.
        RefreshDataCache.getInstance().setRefreshCmd(command);
        CommandConsumer.getInstance().consume();
    }

    public static CommandProducer getInstance() {
        return INSTANCE;
    }
}
