package game;

import java.util.Hashtable;
import java.util.Vector;

// 脚本解释器基类。
//
// Script text (resource type 4): plain UTF-8, one statement per line.
//  Lines
//   - Each line is trimmed (a '\r' goes with it); a leading U+FEFF is dropped.
//     An empty line, or one whose first characters are "//", does nothing.
//     Only whole lines can be comments.
//   - The first word of a line is the text up to the first space or tab (or the
//     whole line). It is a keyword when it is, in any case, one of
//     function end if else endif return.
//     So a keyword needs a space (or the end of the line) after it:
//     "if(x)" and "end()" are expressions (calls), not keywords.
//  Statements
//   function NAME(P1, P2, ...)   starts a function; it ends at the next line
//                                whose first word is "end". "function NAME"
//                                alone has no parameters. Functions do not nest.
//   end                          ends the function (returns nothing)
//   if EXPR                      runs the lines up to the matching else/endif
//   else                         when EXPR is true, else up to the matching
//   endif                        endif; if/else/endif nest. There is no
//                                "else if": nest an if inside the else.
//                                Text after end, else, endif is ignored.
//   return                       leaves the function (nothing returned)
//   return EXPR                  leaves the function with the value of EXPR
//   NAME = EXPR                  assignment
//   EXPR                         anything else: evaluated, value dropped
//                                (normally a call)
//  Names (NAME, P1, ...): a letter or '_', then letters, digits, '_'.
//   Function names and keywords are case-insensitive; variable names are not.
//  Expressions, lowest to highest precedence, left-associative:
//   A == B   A != B   A < B   A > B   A <= B   A >= B   gives Integer 1 or 0:
//            numeric when both sides are integers (an Integer, or a String
//            holding one such as "12"), else ==/!= compare the two strings and
//            < > <= >= their String.compareTo order
//   A + B    integer sum when both are Integer values, else concatenation
//            of the two as strings ("n=" + 3 is "n=3"; "1" + 2 is "12")
//   A - B    integer subtraction
//   A * B   A / B   integer product / quotient (truncated; /0 is an error)
//   - A      integer negation
//   primary: decimal integer literal 123 (an Integer);
//            "string" (a String; no escapes, cannot hold a '"');
//            NAME (variable; never set -> "");
//            NAME(ARG, ARG, ...) or NAME() (call);
//            ( EXPR )
//   - * / and unary - need integers: a String holding an integer counts as
//   that integer; any other String is an error.
//  Truth (if): an Integer is true when not 0, a String when not "" and not "0".
//  Calls: NAME is looked up (case-insensitive) among the functions of the same
//   script; if found it runs with the argument values bound to its parameters
//   by position (a missing argument is ""), otherwise runCommand(NAME, args)
//   runs the built-in command. Arguments are Integer or String values.
//   A call that gives null gives "".
//  Variables: assignment at top level sets a global. Inside a function, a
//   parameter or a name that is not a global is local to that call;
//   assigning to a global (that is not also a parameter) sets the global.
//   Reading a name looks at the call's locals, then at the globals.
//  Top-level lines (outside functions) run only in start(), in order;
//   reset() clears the globals without running them.
//  callFunction(NAME, args) of a function that is not defined returns null.
//  Errors throw ScriptException("line N: ...") (N counts from 1).
public abstract class ScriptRunner2
{
  /**
   * Bits are set by addWaitFlag and cleared by removeWaitFlag; start and reset clear all of them.
   */
  public int waitFlags;

  private LineBuffer code = new LineBuffer();
  private Hashtable functions = new Hashtable();
  private Hashtable globals = new Hashtable();

  // token types (TypedValue.type) of an expression
  private static final int T_END = 0;
  private static final int T_INT = 1;
  private static final int T_STR = 2;
  private static final int T_NAME = 3;
  private static final int T_OP = 4;

  public abstract Object runCommand(String cmd, Vector args);

  public final void addWaitFlag(int flag)
  {
    waitFlags |= flag;
  }

  public final void removeWaitFlag(int flag)
  {
    waitFlags &= ~flag;
  }

  public final void parseLine(String line)
  {
    // The U+FEFF check comes before trim, because trim would not remove it.
    if (line.length() > 0 && line.charAt(0) == '\uFEFF')
    {
      line = line.substring(1);
    }
    line = line.trim();
    if (line.startsWith("//"))
    {
      // A comment is stored as an empty line, so each stored index stays equal to its source line
      // number minus one.
      line = "";
    }
    code.addLine(line);
    if (keyword(line).equals("function"))
    {
      // substring(8) drops the keyword, which keyword() matched in any case.
      String head = line.substring(8).trim();
      int p = head.indexOf('(');
      String name = p < 0 ? head : head.substring(0, p).trim();
      // A second function with the same name replaces the first.
      functions.put(name.toLowerCase(), new Integer(code.size() - 1));
    }
  }

  public final void reset()
  {
    globals.clear();
    waitFlags = 0;
  }

  public final void start() throws ScriptException
  {
    reset();
    execute(0, null);
  }

  public final Object callFunction(String name, Vector args) throws ScriptException
  {
    Integer head = (Integer) functions.get(name.toLowerCase());
    if (head == null)
    {
      return null;
    }
    int line = head.intValue();
    String text = code.lineAt(line);
    Hashtable locals = new Hashtable();
    int open = text.indexOf('(');
    // A header without '(' binds no parameters.
    if (open >= 0)
    {
      int close = text.lastIndexOf(')');
      if (close < open)
      {
        throw error(line, "missing )");
      }
      Vector params = GuiUtil.splitString(text.substring(open + 1, close), ',');
      int argIndex = 0;
      for (int i = 0; i < params.size(); i++)
      {
        String param = ((String) params.elementAt(i)).trim();
        // Empty entries, as in "()" or "a,,b", take no argument.
        if (param.equals(""))
        {
          continue;
        }
        // Missing or null arguments become ""; arguments past the last parameter are dropped.
        Object value = null;
        if (args != null && argIndex < args.size())
        {
          value = args.elementAt(argIndex);
        }
        locals.put(param, value == null ? "" : value);
        argIndex++;
      }
    }
    // The body starts at the line after the header.
    return execute(line + 1, locals);
  }

  // Runs lines from pc; locals == null means top level (start()).
  private final Object execute(int pc, Hashtable locals) throws ScriptException
  {
    while (pc < code.size())
    {
      String line = code.lineAt(pc);
      String word = keyword(line);
      // An endif reached while running just passes; the else branch is jumped over below.
      if (line.equals("") || word.equals("endif"))
      {
        pc++;
      }
      else if (word.equals("function"))
      {
        if (locals != null)
        {
          throw error(pc, "function inside a function");
        }
        // At top level a function body is stepped over, not run.
        pc = skipFunction(pc);
      }
      else if (word.equals("end"))
      {
        // At top level an end line stops start() there.
        return null;
      }
      else if (word.equals("if"))
      {
        if (isTrue(evaluate(line.substring(2), pc, locals)))
        {
          pc++;
        }
        else
        {
          pc = skipBranch(pc, true) + 1;
        }
      }
      else if (word.equals("else"))
      {
        // Reached only after the true branch ran, so it jumps past the matching endif.
        pc = skipBranch(pc, false) + 1;
      }
      else if (word.equals("return"))
      {
        // substring(6) drops "return".
        String rest = line.substring(6).trim();
        return rest.equals("") ? null : evaluate(rest, pc, locals);
      }
      else
      {
        int eq = assignment(line);
        if (eq > 0)
        {
          String name = line.substring(0, eq).trim();
          Object value = evaluate(line.substring(eq + 1), pc, locals);
          // Example: with global n set, "n = 2" in a function changes the global, and "m = 2"
          // makes a local. A parameter named n shadows the global.
          if (locals == null || (!locals.containsKey(name) && globals.containsKey(name)))
          {
            globals.put(name, value);
          }
          else
          {
            locals.put(name, value);
          }
        }
        else
        {
          evaluate(line, pc, locals);
        }
        pc++;
      }
    }
    return null;
  }

  // From an if (or else) line: index of the matching else/endif (only endif if !toElse).
  private final int skipBranch(int pc, boolean toElse) throws ScriptException
  {
    // depth counts nested ifs so that their else and endif lines are passed over.
    int depth = 0;
    for (int i = pc + 1; i < code.size(); i++)
    {
      String word = keyword(code.lineAt(i));
      if (word.equals("if"))
      {
        depth++;
      }
      else if (word.equals("endif"))
      {
        if (depth == 0)
        {
          return i;
        }
        depth--;
      }
      else if (word.equals("else") && depth == 0 && toElse)
      {
        return i;
      }
      else if (word.equals("end") || word.equals("function"))
      {
        // Stops at end or function, so an if without endif never reaches into the next function.
        break;
      }
    }
    throw error(pc, "missing endif");
  }

  // From a function line: index of the line after its end.
  private final int skipFunction(int pc) throws ScriptException
  {
    for (int i = pc + 1; i < code.size(); i++)
    {
      // The first end wins, because functions do not nest.
      if (keyword(code.lineAt(i)).equals("end"))
      {
        return i + 1;
      }
    }
    throw error(pc, "missing end");
  }

  private static final String keyword(String line)
  {
    int i = 0;
    while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t')
    {
      i++;
    }
    String word = line.substring(0, i).toLowerCase();
    if (word.equals("function") || word.equals("end") || word.equals("if")
        || word.equals("else") || word.equals("endif") || word.equals("return"))
    {
      return word;
    }
    // Non-keywords give "", so "iffy = 1" is an assignment, not an if.
    return "";
  }

  // "NAME = ..." : index of that '=', else -1
  private static final int assignment(String line)
  {
    int i = 0;
    while (i < line.length() && isNameChar(line.charAt(i), i == 0))
    {
      i++;
    }
    if (i == 0)
    {
      return -1;
    }
    while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t'))
    {
      i++;
    }
    // "a == b" is excluded here so that it stays a comparison; "a=1" without spaces is an
    // assignment.
    if (i < line.length() && line.charAt(i) == '='
        && (i + 1 >= line.length() || line.charAt(i + 1) != '='))
    {
      return i;
    }
    return -1;
  }

  private static final boolean isNameChar(char c, boolean first)
  {
    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_')
    {
      return true;
    }
    return !first && c >= '0' && c <= '9';
  }

  private static final ScriptException error(int line, String message)
  {
    return new ScriptException("line " + (line + 1) + ": " + message);
  }

  // ---- expressions ----
  // The line is cut into tokens (TypedValue: type T_*, value, linked by next,
  // ending in a T_END token); a cursor TypedValue points (child) at the current
  // token. All state is per evaluation: a script may run on two threads at once.

  private final Object evaluate(String text, int line, Hashtable locals) throws ScriptException
  {
    TypedValue at = new TypedValue();
    at.child = tokenize(text, line);
    // The cursor's type carries the line index for error messages raised deeper down.
    at.type = line;
    Object value = comparison(at, locals);
    // Leftover tokens are an error: "1 2" fails on 2.
    if (at.child.type != T_END)
    {
      throw error(line, "unexpected " + at.child.value);
    }
    return value;
  }

  private static final TypedValue tokenize(String src, int line) throws ScriptException
  {
    TypedValue first = new TypedValue();
    TypedValue last = first;
    int pos = 0;
    while (true)
    {
      while (pos < src.length() && (src.charAt(pos) == ' ' || src.charAt(pos) == '\t'))
      {
        pos++;
      }
      TypedValue t = new TypedValue();
      last.next = t;
      t.prev = last;
      last = t;
      if (pos >= src.length())
      {
        t.type = T_END;
        t.value = "end of line";
        return first.next;
      }
      char c = src.charAt(pos);
      int start = pos;
      // Digits only: "-5" is unary minus followed by 5, and 2147483648 is "number too big".
      if (c >= '0' && c <= '9')
      {
        while (pos < src.length() && src.charAt(pos) >= '0' && src.charAt(pos) <= '9')
        {
          pos++;
        }
        t.type = T_INT;
        try
        {
          t.value = new Integer(Integer.parseInt(src.substring(start, pos)));
        }
        catch (NumberFormatException e)
        {
          throw error(line, "number too big: " + src.substring(start, pos));
        }
      }
      else if (c == '"')
      {
        int close = src.indexOf('"', pos + 1);
        if (close < 0)
        {
          throw error(line, "missing \"");
        }
        t.type = T_STR;
        t.value = src.substring(pos + 1, close);
        pos = close + 1;
      }
      else if (isNameChar(c, true))
      {
        while (pos < src.length() && isNameChar(src.charAt(pos), false))
        {
          pos++;
        }
        t.type = T_NAME;
        t.value = src.substring(start, pos);
      }
      else
      {
        pos++;
        if ((c == '=' || c == '!' || c == '<' || c == '>')
            && pos < src.length() && src.charAt(pos) == '=')
        {
          pos++;
        }
        String op = src.substring(start, pos);
        // The operator list holds "=" and "!" as substrings, so they are rejected by name. A lone
        // "=" inside an expression is therefore an error.
        if ("+-*/(),<>==!=<=>=".indexOf(op) < 0 || op.equals("=") || op.equals("!"))
        {
          throw error(line, "unexpected " + op);
        }
        t.type = T_OP;
        t.value = op;
      }
    }
  }

  private static final boolean isOp(TypedValue at, String op)
  {
    return at.child.type == T_OP && at.child.value.equals(op);
  }

  private static final String take(TypedValue at)
  {
    String op = at.child.value.toString();
    at.child = at.child.next;
    return op;
  }

  private final Object comparison(TypedValue at, Hashtable locals) throws ScriptException
  {
    Object left = sum(at, locals);
    while (isOp(at, "==") || isOp(at, "!=") || isOp(at, "<") || isOp(at, ">") || isOp(at, "<=") || isOp(at, ">="))
    {
      String op = take(at);
      Object right = sum(at, locals);
      int order;
      String a = left.toString();
      String b = right.toString();
      // Both sides are compared as text first: "12" == 12 gives 1, and "10" < "9" gives 0 because
      // both are integers.
      if (GuiUtil.isInteger(a) && GuiUtil.isInteger(b))
      {
        int x = Integer.parseInt(a);
        int y = Integer.parseInt(b);
        order = x < y ? -1 : (x > y ? 1 : 0);
      }
      else
      {
        // Otherwise String.compareTo applies: "abc" < "abd" gives 1.
        order = a.compareTo(b);
      }
      boolean result;
      if (op.equals("=="))
      {
        result = order == 0;
      }
      else if (op.equals("!="))
      {
        result = order != 0;
      }
      else if (op.equals("<"))
      {
        result = order < 0;
      }
      else if (op.equals(">"))
      {
        result = order > 0;
      }
      else if (op.equals("<="))
      {
        result = order <= 0;
      }
      else
      {
        result = order >= 0;
      }
      left = new Integer(result ? 1 : 0);
    }
    return left;
  }

  private final Object sum(TypedValue at, Hashtable locals) throws ScriptException
  {
    Object left = product(at, locals);
    while (isOp(at, "+") || isOp(at, "-"))
    {
      String op = take(at);
      Object right = product(at, locals);
      if (op.equals("-"))
      {
        // Subtraction always needs integers, while "+" adds only two Integer values, so "1" + 2 is
        // "12".
        left = new Integer(toInt(left, at) - toInt(right, at));
      }
      else if (left instanceof Integer && right instanceof Integer)
      {
        // Java int arithmetic: overflow wraps around.
        left = new Integer(((Integer) left).intValue() + ((Integer) right).intValue());
      }
      else
      {
        left = left.toString() + right.toString();
      }
    }
    return left;
  }

  private final Object product(TypedValue at, Hashtable locals) throws ScriptException
  {
    Object left = unary(at, locals);
    while (isOp(at, "*") || isOp(at, "/"))
    {
      String op = take(at);
      // The right operand is evaluated before the division check.
      int b = toInt(unary(at, locals), at);
      if (op.equals("*"))
      {
        left = new Integer(toInt(left, at) * b);
      }
      else
      {
        if (b == 0)
        {
          throw error(at.type, "division by 0");
        }
        // Truncates toward zero: -7 / 2 is -3.
        left = new Integer(toInt(left, at) / b);
      }
    }
    return left;
  }

  private final Object unary(TypedValue at, Hashtable locals) throws ScriptException
  {
    if (isOp(at, "-"))
    {
      take(at);
      return new Integer(-toInt(unary(at, locals), at));
    }
    return primary(at, locals);
  }

  private final Object primary(TypedValue at, Hashtable locals) throws ScriptException
  {
    TypedValue t = at.child;
    if (t.type == T_INT || t.type == T_STR)
    {
      at.child = t.next;
      return t.value;
    }
    if (isOp(at, "("))
    {
      take(at);
      Object value = comparison(at, locals);
      if (!isOp(at, ")"))
      {
        throw error(at.type, "missing )");
      }
      take(at);
      return value;
    }
    if (t.type == T_NAME)
    {
      String name = take(at);
      if (!isOp(at, "("))
      {
        // Locals are checked first, then globals; a name never set reads as "".
        Object value = locals == null ? null : locals.get(name);
        if (value == null)
        {
          value = globals.get(name);
        }
        return value == null ? "" : value;
      }
      take(at);
      Vector args = new Vector();
      if (!isOp(at, ")"))
      {
        // Arguments are evaluated left to right before the call.
        args.addElement(comparison(at, locals));
        while (isOp(at, ","))
        {
          take(at);
          args.addElement(comparison(at, locals));
        }
        if (!isOp(at, ")"))
        {
          throw error(at.type, "missing )");
        }
      }
      take(at);
      Object value;
      // A script function hides a built-in command of the same name.
      if (functions.containsKey(name.toLowerCase()))
      {
        value = callFunction(name, args);
      }
      else
      {
        value = runCommand(name, args);
      }
      return value == null ? "" : value;
    }
    throw error(at.type, "unexpected " + t.value);
  }

  // the cursor's type holds the line index, for messages
  private static final int toInt(Object value, TypedValue at) throws ScriptException
  {
    if (value instanceof Integer)
    {
      return ((Integer) value).intValue();
    }
    try
    {
      return Integer.parseInt(value.toString());
    }
    catch (NumberFormatException e)
    {
      throw error(at.type, "not a number: \"" + value + "\"");
    }
  }

  private static final boolean isTrue(Object value)
  {
    if (value instanceof Integer)
    {
      return ((Integer) value).intValue() != 0;
    }
    // null, "" and "0" are false, while "00" and "false" are true.
    return value != null && !value.toString().equals("") && !value.toString().equals("0");
  }
}
