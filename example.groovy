echo("Starting the example")
info("This line goes to the log file")
echo(message("en", "RM01006"))
