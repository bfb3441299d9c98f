package sun.tools.javac;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.LineMap;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.Trees;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.ClassDefinition;
import sun.tools.java.ClassFile;
import sun.tools.java.ClassPath;
import sun.tools.java.FieldDefinition;
import sun.tools.java.Identifier;

/**
 * STAND-IN for the old compiler API (sun.tools.java, sun.tools.javac) that JTags calls, which no
 * JDK serves any more; it parses with the JDK's own compiler through its tree API
 * (com.sun.source). It holds the classes of the files parsed, nested ones included, each with
 * its fields, methods and constructors.
 */
public class BatchEnvironment
{
  private final Vector classes = new Vector();

  public BatchEnvironment(ClassPath path)
  {
  }

  public void parseFile(ClassFile file) throws IOException
  {
    File f = new File(file.getPath());
    // one char a byte, so that offsets in the text are offsets in the file
    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///" + f.getName()),
        JavaFileObject.Kind.SOURCE) {
      public CharSequence getCharContent(boolean ignoreErrors)
      {
        return text;
      }
    };
    JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null,
        d -> { }, List.of("-proc:none"), null, List.of(source));
    SourcePositions positions = Trees.instance(task).getSourcePositions();
    for (CompilationUnitTree unit : task.parse())
    {
      String pkg = unit.getPackageName() == null ? "" : unit.getPackageName() + ".";
      for (Tree t : unit.getTypeDecls())
        if (t instanceof ClassTree)
          addClass((ClassTree) t, pkg, unit, positions, text);
    }
  }

  private void addClass(ClassTree tree, String prefix, CompilationUnitTree unit,
      SourcePositions positions, String text)
  {
    String name = tree.getSimpleName().toString();
    LineMap lines = unit.getLineMap();
    Identifier superName = Identifier.lookup(tree.getExtendsClause() != null
        ? tree.getExtendsClause().toString() : "java.lang.Object");
    ClassDefinition def = new ClassDefinition(Identifier.lookup(prefix + name),
        tree.getKind().toString().toLowerCase().replace('_', ' '),
        where(text, nameFrom(positions, unit, tree, tree.getModifiers()), name, lines),
        new ClassDeclaration(superName, null));
    classes.addElement(new ClassDeclaration(def.getName(), def));
    for (Tree member : tree.getMembers())
    {
      String memberName = null;
      ModifiersTree modifiers = null;
      if (member instanceof VariableTree)
      {
        memberName = ((VariableTree) member).getName().toString();
        modifiers = ((VariableTree) member).getModifiers();
      }
      else if (member instanceof MethodTree)
      {
        memberName = ((MethodTree) member).getName().toString();
        modifiers = ((MethodTree) member).getModifiers();
      }
      else if (member instanceof ClassTree)
        addClass((ClassTree) member, prefix + name + ".", unit, positions, text);
      if (memberName == null)
        continue;
      // Constructors take their class's name here, unlike the old compiler API, which names them
      // <init>.
      if (memberName.equals("<init>"))
        memberName = name;
      long start = nameFrom(positions, unit, member, modifiers);
      if (start >= 0)
        new FieldDefinition(Identifier.lookup(memberName), def,
            where(text, start, memberName, lines));
    }
  }

  /** Where a declaration's name is looked for: after its modifiers and their annotations. */
  private static long nameFrom(SourcePositions positions, CompilationUnitTree unit, Tree tree,
      ModifiersTree modifiers)
  {
    return Math.max(positions.getStartPosition(unit, tree), positions.getEndPosition(unit, modifiers));
  }

  /** The line of the name's first whole-word occurrence from start on, above 18 bits its offset. */
  private static int where(String text, long start, String name, LineMap lines)
  {
    int at = (int) Math.max(start, 0);
    for (int i = text.indexOf(name, at); i >= 0; i = text.indexOf(name, i + 1))
    {
      int end = i + name.length();
      if ((i == 0 || !Character.isJavaIdentifierPart(text.charAt(i - 1)))
          && (end == text.length() || !Character.isJavaIdentifierPart(text.charAt(end))))
      {
        at = i;
        break;
      }
    }
    return ((int) lines.getLineNumber(at) << 18) | (at & (1024 * 256 - 1));
  }

  /** The ClassDeclarations of every class parsed. */
  public Enumeration getClasses()
  {
    return classes.elements();
  }
}
