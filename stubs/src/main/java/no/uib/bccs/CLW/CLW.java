/*
 * Stand-in for the BCCS command-line wrapper: runs the program that a program description names
 * and tells when it has ended.
 */
package no.uib.bccs.CLW;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.uib.bccs.programDescription.CmdParameterDocument.CmdParameter;
import no.uib.bccs.programDescription.ProgramDescriptionDocument;
import no.uib.bccs.programDescription.ProgramDescriptionDocument.ProgramDescription;

public class CLW {

  private static ProgramDescription description;
  private static Process process;

  public CLW(ProgramDescriptionDocument document) {
    description = document.getProgramDescription();
    process = null;
  }

  /** Starts the command, split on blanks, with each cmdParameter's name as one more argument. */
  public static void execute() throws IOException {
    List<String> command = new ArrayList<String>(
        Arrays.asList(description.getConfiguration().getCommand().trim().split("\\s+")));
    if (description.getInputData() != null) {
      for (CmdParameter parameter : description.getInputData().getCmdParameterArray()) {
        command.add(parameter.getName());
      }
    }
    ProcessBuilder builder = new ProcessBuilder(command)
        .redirectOutput(ProcessBuilder.Redirect.INHERIT)
        .redirectError(ProcessBuilder.Redirect.INHERIT);
    String workingDirectory = description.getConfiguration().getWorkingDirectory();
    if (workingDirectory != null) {
      builder.directory(new File(workingDirectory));
    }
    process = builder.start();
    // The program's standard input is empty: it reads its end at once.
    process.getOutputStream().close();
  }

  public static boolean isCompleted() {
    return process != null && !process.isAlive();
  }
}
