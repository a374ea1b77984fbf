/*
 * Normalizes a typed calculator expression and evaluates it with a recursive descent parser,
 * returning 0.0 instead of throwing. evaluate strips spaces, maps the Unicode minus, times and
 * divide signs to ASCII, drops trailing operators and appends missing closing parentheses, then
 * hands the string to Parser. Parser's three methods share one cursor, pos, and each returns with
 * pos on the first character it could not consume. Precedence comes from the call nesting: factors
 * sit inside terms, and terms sit inside expressions.
 */
package com.example.ui.components

object AndroidMathEvaluator {
    /**
     * Evaluates a math expression containing +, -, *, /, % and parentheses.
     */
    fun evaluate(rawExpr: String): Double {
        try {
            // Clean and normalize expression
            val clean = rawExpr
                .replace(" ", "")
                .replace("\u2212", "-")  // Replace minus-sign with regular minus
                .replace("\u00d7", "*")
                .replace("\u00f7", "/")
                .trim()

            if (clean.isEmpty() || clean == "0") return 0.0

            // Drop trailing operators
            var sanitized = clean
            // Characters for which isOperator is true are removed from the end one at a time, so
            // an expression ending in an operator still evaluates, while a string made of nothing
            // else becomes empty.
            while (sanitized.isNotEmpty() && isOperator(sanitized.last())) {
                sanitized = sanitized.dropLast(1)
            }
            if (sanitized.isEmpty()) return 0.0

            // Handle missing parentheses at the end of expression
            val openCount = sanitized.count { it == '(' }
            val closeCount = sanitized.count { it == ')' }
            // Only missing closers are added, e.g. "(2+3" becomes "(2+3)"; surplus ')' are left in
            // place.
            if (openCount > closeCount) {
                sanitized += ")".repeat(openCount - closeCount)
            }

            // Recursive descent parser
            return Parser(sanitized).parse()
        } catch (e: Exception) {
            return 0.0
        }
    }

    private class Parser(private val text: String) {
        private var pos = 0
        private val len = text.length

        fun parse(): Double {
            // parse does not check that pos reached the end, so text after an unmatched ')' is
            // ignored, e.g. "2)+3" gives 2.0.
            val res = parseExpression()
            if (res.isNaN() || res.isInfinite()) return 0.0
            return res
        }

        // E -> T { (+|-) T }
        private fun parseExpression(): Double {
            var v = parseTerm()
            while (pos < len) {
                val char = text[pos]
                if (char == '+') {
                    pos++
                    v += parseTerm()
                } else if (char == '-') {
                    pos++
                    v -= parseTerm()
                } else {
                    break
                }
            }
            return v
        }

        // T -> F { (*|/) F }
        private fun parseTerm(): Double {
            var v = parseFactor()
            while (pos < len) {
                val char = text[pos]
                if (char == '*') {
                    pos++
                    v *= parseFactor()
                } else if (char == '/') {
                    pos++
                    val divisor = parseFactor()
                    // Division by zero yields 0.0, e.g. 6/0 gives 0.0.
                    v = if (divisor != 0.0) v / divisor else 0.0
                } else {
                    break
                }
            }
            return v
        }

        // F -> (E) | num | +F | -F, each optionally followed by '%'
        private fun parseFactor(): Double {
            if (pos >= len) return 0.0
            // Unary signs recurse, so "--3" gives 3.0.
            if (text[pos] == '+') {
                pos++
                return parseFactor()
            }
            if (text[pos] == '-') {
                pos++
                return -parseFactor()
            }

            val result: Double
            if (text[pos] == '(') {
                pos++
                result = parseExpression()
                if (pos < len && text[pos] == ')') {
                    pos++
                }
            } else {
                val start = pos
                while (pos < len && (text[pos].isDigit() || text[pos] == '.')) {
                    pos++
                }
                val numStr = text.substring(start, pos)
                // If no digit or dot is found, numStr is empty and the factor is 0.0 with pos
                // unmoved, which ends the enclosing loops.
                result = numStr.toDoubleOrNull() ?: 0.0
            }

            // Each trailing '%' divides the value by 100.
            var factor = result
            // e.g. "50%%" gives 0.005.
            while (pos < len && text[pos] == '%') {
                pos++
                factor /= 100.0
            }
            return factor
        }
    }
}
